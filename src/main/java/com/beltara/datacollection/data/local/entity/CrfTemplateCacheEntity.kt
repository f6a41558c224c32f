package com.beltara.datacollection.data.local.entity

// ===================== CrfTemplateCacheEntity =====================
data class CrfTemplateCacheEntity(
    val id: String,
    val slug: String,
    val title: String,
    val description: String,
    val status: String,
    val version: Int,
    val isDefault: Boolean,
    val schemaJson: String,
    val publishedAtMs: Long?,
    val updatedAtMs: Long,
    val cachedAtMs: Long
)
