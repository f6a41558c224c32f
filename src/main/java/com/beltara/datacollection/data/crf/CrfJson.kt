/*
 * Converts CRF schemas, templates and answer maps between org.json trees and the Kotlin data
 * classes. Parsing walks pages, then questions, then each question's options and branch rules. It
 * skips entries of the wrong JSON type and fills absent fields with opt defaults rather than
 * failing. Serialising writes the same shape back. jsonValueToAny and anyToJson turn nested values
 * into Lists and Maps and back, for both branch conditions and answers.
 */
package com.beltara.datacollection.data.crf

import org.json.JSONArray
import org.json.JSONObject

object CrfJson {

    fun schemaFromJson(raw: String): CrfSchema {
        // Blank input skips the parser. Any exception below yields the same empty schema, so
        // malformed JSON looks like a schema with no pages.
        if (raw.isBlank()) return CrfSchema(emptyList())
        return runCatching {
            val root = JSONObject(raw)
            schemaFromObject(root)
        }.getOrDefault(CrfSchema(emptyList()))
    }

    fun schemaFromObject(root: JSONObject): CrfSchema {
        val pages = root.optJSONArray("pages") ?: JSONArray()
        val outPages = ArrayList<CrfPage>()

        for (i in 0 until pages.length()) {
            // Non-object entries are skipped, so output indexes can differ from input indexes;
            // pages with no questions are still kept.
            val p = pages.optJSONObject(i) ?: continue
            val qs = p.optJSONArray("questions") ?: JSONArray()
            val outQ = ArrayList<CrfQuestion>()

            for (j in 0 until qs.length()) {
                val q = qs.optJSONObject(j) ?: continue
                outQ.add(questionFromObject(q))
            }

            outPages.add(
                CrfPage(
                    id = p.optString("id"),
                    title = p.optString("title"),
                    questions = outQ
                )
            )
        }

        return CrfSchema(outPages)
    }


    fun schemaToJson(schema: CrfSchema): String {
        val pages = JSONArray()
        for (p in schema.pages) {
            val qs = JSONArray()
            for (q in p.questions) qs.put(questionToObject(q))
            pages.put(
                JSONObject()
                    .put("id", p.id)
                    .put("title", p.title)
                    .put("questions", qs)
            )
        }
        // Writes {"pages":[{id,title,questions}]}, the shape schemaFromObject reads.
        return JSONObject().put("pages", pages).toString()
    }

    /**
     * Absent fields fall back to defaults: a template without status, version or updatedAtMs
     * becomes "PUBLISHED", version 1, updatedAtMs 0.
     */
    fun templateFromObject(o: JSONObject): CrfTemplate {
        val schemaObj = o.optJSONObject("schema")
        val schema = if (schemaObj != null) schemaFromObject(schemaObj) else CrfSchema(emptyList())

        // The has and isNull checks keep an absent or JSON-null timestamp as Kotlin null instead
        // of optLong's 0.
        val publishedAtMs =
            if (o.has("publishedAtMs") && !o.isNull("publishedAtMs")) o.optLong("publishedAtMs") else null

        return CrfTemplate(
            id = o.optString("id"),
            slug = o.optString("slug"),
            title = o.optString("title"),
            description = o.optString("description"),
            status = o.optString("status", "PUBLISHED"),
            version = o.optInt("version", 1),
            isDefault = o.optBoolean("isDefault", false),
            publishedAtMs = publishedAtMs,
            updatedAtMs = o.optLong("updatedAtMs", 0L),
            schema = schema
        )
    }


    fun answersFromJson(raw: String): Map<String, Any?> {
        if (raw.isBlank()) return emptyMap()
        return runCatching {
            val obj = JSONObject(raw)
            val out = LinkedHashMap<String, Any?>()
            // Nested arrays and objects become Lists and LinkedHashMaps, and JSON null becomes
            // Kotlin null.
            obj.keys().forEach { k -> out[k] = jsonValueToAny(obj.opt(k)) }
            out
        }.getOrDefault(emptyMap())
    }

    fun answersToJson(answers: Map<String, Any?>): String {
        val o = JSONObject()
        // A null answer becomes JSONObject.NULL, so the key is written as an explicit JSON null
        // instead of being dropped.
        for ((k, v) in answers) o.put(k, anyToJson(v))
        return o.toString()
    }

    private fun questionFromObject(q: JSONObject): CrfQuestion {
        val optionsArr = q.optJSONArray("options") ?: JSONArray()
        // Entries are read as text and blank ones are removed, e.g. ["Yes", " ", "No"] gives [Yes,
        // No].
        val options = (0 until optionsArr.length()).map { optionsArr.optString(it) }.filter { it.isNotBlank() }

        val branchArr = q.optJSONArray("branching") ?: JSONArray()
        val branching = ArrayList<CrfBranchRule>()
        for (i in 0 until branchArr.length()) {
            val br = branchArr.optJSONObject(i) ?: continue
            // A rule whose "if" is missing or not an object is dropped, while a missing jumpTo
            // only becomes an empty string.
            val ifObj = br.optJSONObject("if") ?: continue
            val ifCond = LinkedHashMap<String, Any?>()
            ifObj.keys().forEach { k -> ifCond[k] = jsonValueToAny(ifObj.opt(k)) }
            branching.add(
                CrfBranchRule(
                    ifCond = ifCond,
                    jumpTo = br.optString("jumpTo")
                )
            )
        }

        return CrfQuestion(
            id = q.optString("id"),
            type = CrfQuestionType.fromWire(q.optString("type")),
            label = q.optString("label"),
            help = q.optString("help"),
            required = q.optBoolean("required", false),
            readonly = q.optBoolean("readonly", false),
            source = q.optString("source"),
            options = options,
            min = if (q.has("min") && !q.isNull("min")) q.optDouble("min") else null,
            max = if (q.has("max") && !q.isNull("max")) q.optDouble("max") else null,
            step = if (q.has("step") && !q.isNull("step")) q.optDouble("step") else null,
            scaleMin = q.optInt("scaleMin", 1),
            scaleMax = q.optInt("scaleMax", 5),
            pattern = q.optString("pattern"),
            branching = branching
        )
    }

    private fun questionToObject(q: CrfQuestion): JSONObject {
        val options = JSONArray()
        q.options.forEach { options.put(it) }

        val branching = JSONArray()
        q.branching.forEach { r ->
            val ifObj = JSONObject()
            r.ifCond.forEach { (k, v) -> ifObj.put(k, anyToJson(v)) }
            branching.put(
                JSONObject()
                    .put("if", ifObj)
                    .put("jumpTo", r.jumpTo)
            )
        }

        return JSONObject()
            .put("id", q.id)
            .put("type", q.type.wire)
            .put("label", q.label)
            .put("help", q.help)
            .put("required", q.required)
            .put("readonly", q.readonly)
            .put("source", q.source)
            .put("options", options)
            .put("min", q.min)
            .put("max", q.max)
            .put("step", q.step)
            .put("scaleMin", q.scaleMin)
            .put("scaleMax", q.scaleMax)
            .put("pattern", q.pattern)
            .put("branching", branching)
    }

    private fun jsonValueToAny(v: Any?): Any? {
        return when (v) {
            // Both Java null and the JSONObject.NULL sentinel map to Kotlin null, while strings,
            // numbers and booleans pass through unchanged.
            null, JSONObject.NULL -> null
            is JSONArray -> (0 until v.length()).map { jsonValueToAny(v.opt(it)) }
            is JSONObject -> {
                val out = LinkedHashMap<String, Any?>()
                v.keys().forEach { k -> out[k] = jsonValueToAny(v.opt(k)) }
                out
            }
            else -> v
        }
    }

    private fun anyToJson(v: Any?): Any? {
        return when (v) {
            null -> JSONObject.NULL
            is List<*> -> JSONArray().also { arr -> v.forEach { arr.put(anyToJson(it)) } }
            is Map<*, *> -> JSONObject().also { obj -> v.forEach { (k, vv) -> obj.put(k.toString(), anyToJson(vv)) } }
            else -> v
        }
    }
}
