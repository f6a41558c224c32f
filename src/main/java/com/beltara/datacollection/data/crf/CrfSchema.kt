package com.beltara.datacollection.data.crf

/**
 * A participant-facing CRF: its ordered list of [pages].
 */
data class CrfSchema(
    val pages: List<CrfPage>,
)
