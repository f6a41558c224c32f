package com.beltara.datacollection.update

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A single changelog entry.
 *
 * Bilingual fields (`title_en` / `title_id`, `body_en` / `body_id`) let the viewer render
 * in the user's current locale. Missing translations fall back to the English variant so
 * a partially-translated entry still renders.
 */
data class ChangelogEntry(
    val versionCode: Int,
    val versionName: String,
    val publishedAt: String,
    val titleEn: String,
    val titleId: String,
    val bodyEn: String,
    val bodyId: String,
    val forceUpdate: Boolean,
    val apkUrl: String,
) {
    /**
     * Any tag starting with "id" ("id", "id-ID") picks the Indonesian fields; a blank Indonesian
     * title falls back to English, and every other tag gets English.
     */
    fun titleFor(languageTag: String): String =
        if (languageTag.startsWith("id", ignoreCase = true)) titleId.ifBlank { titleEn } else titleEn

    fun bodyFor(languageTag: String): String =
        if (languageTag.startsWith("id", ignoreCase = true)) bodyId.ifBlank { bodyEn } else bodyEn

    companion object {
        fun fromJson(json: JSONObject): ChangelogEntry? {
            val versionCode = json.optInt("version_code", 0)
            // A missing, non-numeric or non-positive version_code drops the entry, so every
            // returned entry has versionCode >= 1.
            if (versionCode <= 0) return null
            return ChangelogEntry(
                versionCode = versionCode,
                versionName = json.optString("version_name"),
                publishedAt = json.optString("published_at"),
                titleEn = json.optString("title_en"),
                titleId = json.optString("title_id"),
                bodyEn = json.optString("body_en"),
                bodyId = json.optString("body_id"),
                forceUpdate = json.optBoolean("force_update", false),
                apkUrl = json.optString("apk_url"),
            )
        }

        /**
         * Parse the changelog payload in the wrapped `{ "entries": [...] }` shape.
         * A blank payload yields an empty list; entries that fail to parse are skipped.
         */
        @Throws(JSONException::class)
        fun listFromPayload(raw: String): List<ChangelogEntry> {
            // A blank payload becomes an empty wrapper so the constructor cannot throw on it;
            // non-blank malformed JSON still throws JSONException.
            val text = raw.ifBlank { "{\"entries\":[]}" }
            val root = JSONObject(text)
            // A missing "entries" key, or one that is not an array, gives an empty list rather
            // than an error.
            val array = if (root.has("entries")) {
                root.optJSONArray("entries") ?: JSONArray()
            } else {
                JSONArray()
            }
            val out = ArrayList<ChangelogEntry>(array.length())
            for (i in 0 until array.length()) {
                // Array items that are not JSON objects are skipped.
                val item = array.optJSONObject(i) ?: continue
                fromJson(item)?.let(out::add)
            }
            return out
        }
    }
}
