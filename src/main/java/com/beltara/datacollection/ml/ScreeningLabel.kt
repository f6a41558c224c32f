/*
 * Verdict for one heart-sound segment or for a whole session.
 */
package com.beltara.datacollection.ml

enum class ScreeningLabel {
    NORMAL,
    ABNORMAL,
    INCONCLUSIVE,
}
