/*
 * Holds one CRF template as immutable values; omitted fields give a published, version 1,
 * non-default template with an empty schema.
 */
package com.beltara.datacollection.data.crf

data class CrfTemplate(
    val id: String,
    val slug: String = "",
    val title: String,
    val description: String = "",
    val status: String = "PUBLISHED",
    val version: Int = 1,
    val isDefault: Boolean = false,
    val publishedAtMs: Long? = null,
    val updatedAtMs: Long = 0L,
    val schema: CrfSchema = CrfSchema(emptyList())
)
