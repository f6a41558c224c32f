/*
 * Holds one parsed update manifest: the version, the APK location and digest, a force flag, and
 * title and body text in an English variant and an id-tagged variant.
 */
package com.beltara.datacollection.update

import org.json.JSONObject

data class AppUpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val apkSha256: String,
    val forceUpdate: Boolean,
    val publishedAt: String,
    val titleEn: String,
    val titleId: String,
    val bodyEn: String,
    val bodyId: String,
) {
    /**
     * Any tag starting with id, in any case, picks the id title, falling back to English when it
     * is blank; every other tag gets English.
     */
    fun titleFor(languageTag: String): String =
        if (languageTag.startsWith("id", ignoreCase = true)) titleId.ifBlank { titleEn } else titleEn

    fun bodyFor(languageTag: String): String =
        if (languageTag.startsWith("id", ignoreCase = true)) bodyId.ifBlank { bodyEn } else bodyEn

    companion object {
        /**
         * Missing fields default to empty strings or false. A missing, zero or negative
         * version_code makes the result null: 0 returns null, while 7 builds a manifest.
         */
        fun fromJson(json: JSONObject): AppUpdateManifest? {
            val code = json.optInt("version_code", 0)
            if (code < 1) return null
            return AppUpdateManifest(
                versionCode = code,
                versionName = json.optString("version_name"),
                apkUrl = json.optString("apk_url"),
                apkSha256 = json.optString("apk_sha256"),
                forceUpdate = json.optBoolean("force_update", false),
                publishedAt = json.optString("published_at"),
                titleEn = json.optString("title_en"),
                titleId = json.optString("title_id"),
                bodyEn = json.optString("body_en"),
                bodyId = json.optString("body_id"),
            )
        }
    }
}
