package com.beltara.datacollection.data

/** A completeness indicator for a form. */
enum class FormCompleteness {
    /** Nothing captured. */
    EMPTY,

    /** Partly filled. */
    PARTIAL,

    /** Fully filled. */
    COMPLETE,
}
