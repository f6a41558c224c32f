/*
 * Enumerates the four phases a recording can be in.
 */
package com.beltara.datacollection

enum class RecordingPhase {
    PREPARE,
    RECORDING,
    REST,
    COMPLETE,
}
