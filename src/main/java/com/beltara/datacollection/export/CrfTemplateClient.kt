package com.beltara.datacollection.export

import com.beltara.datacollection.data.crf.CrfJson
import com.beltara.datacollection.data.crf.CrfTemplate
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Client of the CRF template server. Templates travel in the JSON form that
 * [CrfJson.templateFromObject] reads. Every call wraps its work in runCatching, so network, HTTP
 * and parse errors come back as a failed Result; the message is the server's "error" field or
 * "http_<code>".
 */
class CrfTemplateClient(
    private val templatesUrl: String = ServerOrigin.resolve("https://crf.example/api/crf/templates.php"),
    private val deviceDefaultUrl: String = ServerOrigin.resolve("https://crf.example/api/crf/device_default.php"),
    private val instancesUrl: String = ServerOrigin.resolve("https://crf.example/api/crf/instances.php"),
) {
    /** The published templates with the global and this device's default template ids. */
    data class SyncResponse(
        val items: List<CrfTemplate>,
        val globalDefaultTemplateId: String?,
        val deviceDefaultTemplateId: String?,
    )

    fun syncTemplates(deviceId: String): Result<SyncResponse> = runCatching {
        val query = "device_id=" + URLEncoder.encode(deviceId, Charsets.UTF_8.name())
        val json = request(URL("$templatesUrl?$query").openConnection() as HttpURLConnection, null)
        val items = json.optJSONArray("items")
        SyncResponse(
            items = (0 until (items?.length() ?: 0)).mapNotNull { items!!.optJSONObject(it) }
                .map { CrfJson.templateFromObject(it) },
            globalDefaultTemplateId = json.optString("global_default_template_id").ifBlank { null },
            deviceDefaultTemplateId = json.optString("device_default_template_id").ifBlank { null },
        )
    }

    fun setDeviceDefault(deviceId: String, templateId: String): Result<CrfTemplate> = runCatching {
        val body = JSONObject().put("device_id", deviceId).put("template_id", templateId)
        CrfJson.templateFromObject(request(URL(deviceDefaultUrl).openConnection() as HttpURLConnection, body))
    }

    fun uploadInstance(
        patientId: String,
        templateId: String,
        templateVersion: Int,
        templateTitle: String,
        answersJson: String,
        status: String,
        completeness: Double,
        clientUpdatedAtMs: Long,
    ): Result<JSONObject> = runCatching {
        val body = JSONObject()
            .put("patient_id", patientId)
            .put("template_id", templateId)
            .put("template_version", templateVersion)
            .put("template_title", templateTitle)
            .put("answers", JSONObject(answersJson))
            .put("status", status)
            .put("completeness", completeness)
            .put("client_updated_at_ms", clientUpdatedAtMs)
        request(URL(instancesUrl).openConnection() as HttpURLConnection, body)
    }

    /** GET without a body, POST with one; answers the JSON object of a 2xx response. */
    private fun request(connection: HttpURLConnection, payload: JSONObject?): JSONObject {
        connection.connectTimeout = 15000
        connection.readTimeout = 20000
        connection.setRequestProperty("Accept", "application/json")
        if (payload != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
        }
        return readJsonResponse(connection)
    }
}
