/*
 * Pairs a branch condition map with its jumpTo target string.
 */
package com.beltara.datacollection.data.crf

data class CrfBranchRule(
    val ifCond: Map<String, Any?>, // {qId: expectedValue}
    val jumpTo: String,
)
