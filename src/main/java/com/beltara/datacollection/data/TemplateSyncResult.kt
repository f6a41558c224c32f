package com.beltara.datacollection.data

/** Ringkasan hasil sinkron template. */
data class TemplateSyncResult(
    val newlyAddedIds: List<String>,
    val updatedCount: Int,
    val deviceDefaultTemplateId: String?,
    val globalDefaultTemplateId: String?,
)
