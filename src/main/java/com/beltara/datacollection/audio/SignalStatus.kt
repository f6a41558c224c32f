/*
 * Five signal categories a SignalQuality records in its status field.
 */
package com.beltara.datacollection.audio

enum class SignalStatus {
    OK,
    ACCEPTABLE,
    WEAK,
    NOISY,
    CLIPPING,
}
