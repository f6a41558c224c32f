/*
 * Groups an ordered list of questions under a page id and title.
 */
package com.beltara.datacollection.data.crf

data class CrfPage(
    val id: String,
    val title: String,
    val questions: List<CrfQuestion>
)
