/*
 * Wraps HTTP calls to a device registry: registering a device, looking up its status, uploading a
 * push token and sending heartbeats. Registration authenticates with the shared token in a header.
 * Status lookup uses a bearer token when one is given and the shared token otherwise, while token
 * upload and heartbeat demand the bearer token. Each public method runs inside runCatching, so
 * network, HTTP and JSON errors come back as a failed Result instead of being thrown. POST calls
 * go through postJson, and the status GET goes through readStatus; both registration and status
 * responses are turned into DeviceStatusResponse by parseStatus.
 */
package com.beltara.datacollection.export

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Endpoint URLs and the shared token are constructor parameters, so callers can supply their own;
 * the default URLs pass through ServerOrigin.resolve.
 */
class DeviceRegistryClient(
    private val registerUrl: String = ServerOrigin.resolve("https://registry.example/v1/devices/register.php"),
    private val statusUrl: String = ServerOrigin.resolve("https://registry.example/v1/devices/status.php"),
    private val fcmTokenUrl: String = ServerOrigin.resolve("https://registry.example/v1/devices/fcm_token.php"),
    private val heartbeatUrl: String = ServerOrigin.resolve("https://registry.example/v1/devices/heartbeat.php"),
    private val sharedToken: String = "YOUR_SHARED_DEVICE_TOKEN",
) {
    /**
     * The returned status falls back to "pending" when the server omits it, and apiToken stays
     * blank unless the response carries one.
     */
    fun register(
        deviceId: String,
        deviceLabel: String,
        adminUsername: String,
        appVersion: String? = null,
    ): Result<DeviceStatusResponse> = runCatching {
        val body = JSONObject()
            .put("device_id", deviceId)
            .put("device_label", deviceLabel)
            .put("admin_username", adminUsername)
            .apply {
                // app_version is left out when null or blank, so the server never receives an
                // empty version string.
                if (!appVersion.isNullOrBlank()) put("app_version", appVersion)
            }
        parseStatus(postJson(registerUrl, body, sharedTokenHeader = true))
    }

    fun status(deviceId: String, apiToken: String): Result<DeviceStatusResponse> = runCatching {
        // A blank apiToken, such as the empty default in DeviceStatusResponse, takes the
        // shared-token path below.
        if (apiToken.isNotBlank()) {
            val conn = (URL(statusUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 15000
                readTimeout = 15000
                setRequestProperty("Authorization", "Bearer $apiToken")
                setRequestProperty("Accept", "application/json")
            }
            return@runCatching readStatus(conn, deviceId)
        }
        // Without an API token, fall back to the shared device token.
        val query = "device_id=${
            URLEncoder.encode(
                deviceId,
                Charsets.UTF_8.name(),
            )
        }&token=${URLEncoder.encode(sharedToken, Charsets.UTF_8.name())}"
        // The shared token is sent twice, in the query string and in the X-Device-Token header.
        val conn = (URL("$statusUrl?$query").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 15000
            setRequestProperty("X-Device-Token", sharedToken)
            setRequestProperty("Accept", "application/json")
        }
        readStatus(conn, deviceId)
    }

    fun registerFcmToken(deviceId: String, fcmToken: String, apiToken: String): Result<Unit> = runCatching {
        // A failed require throws IllegalArgumentException, which runCatching turns into a failure
        // whose message is "missing_api_token"; the parsed response is discarded on success.
        require(apiToken.isNotBlank()) { "missing_api_token" }
        val body = JSONObject()
            .put("fcm_token", fcmToken)
            .put("device_id", deviceId)
        postJson(fcmTokenUrl, body, sharedTokenHeader = false, bearerToken = apiToken)
    }

    fun heartbeat(
        apiToken: String,
        batteryPct: Int? = null,
        storageBytes: Long? = null,
        appVersion: String? = null,
    ): Result<Unit> = runCatching {
        require(apiToken.isNotBlank()) { "missing_api_token" }
        // With every argument null or blank, the body is just {}.
        val body = JSONObject().apply {
            if (batteryPct != null) put("battery_pct", batteryPct)
            if (storageBytes != null) put("storage_bytes", storageBytes)
            if (!appVersion.isNullOrBlank()) put("app_version", appVersion)
        }
        postJson(heartbeatUrl, body, sharedTokenHeader = false, bearerToken = apiToken)
    }

    /**
     * A 404 maps to status "unregistered" with blank label and admin fields. Any other non-2xx
     * status throws with the server's "error" text, or with "http_<code>" when that is missing;
     * for example, a 500 with an empty body fails with "http_500".
     */
    private fun readStatus(connection: HttpURLConnection, deviceId: String): DeviceStatusResponse {
        val code = connection.responseCode
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        // errorStream can be null, which yields an empty body.
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        connection.disconnect()
        if (code == 404) {
            return DeviceStatusResponse(deviceId, "", "", "unregistered")
        }
        if (code !in 200..299) {
            // Wrapped in runCatching because a non-JSON error body would otherwise throw a
            // JSONException.
            val error = runCatching { JSONObject(text).optString("error") }.getOrNull()
            error("${error?.takeIf { it.isNotBlank() } ?: "http_$code"}")
        }
        // An empty 2xx body parses as {}, giving blank fields and the status "pending".
        return parseStatus(JSONObject(text.ifBlank { "{}" }))
    }

    /**
     * Accepts both snake_case and camelCase keys, and the snake_case value wins whenever it is
     * non-blank.
     */
    private fun parseStatus(json: JSONObject): DeviceStatusResponse =
        DeviceStatusResponse(
            deviceId = json.optString("device_id").ifBlank { json.optString("deviceId") },
            deviceLabel = json.optString("device_label").ifBlank { json.optString("deviceLabel") },
            adminUsername = json.optString("admin_username").ifBlank { json.optString("adminUsername") },
            status = json.optString("status").ifBlank { "pending" },
            apiToken = json.optString("api_token").ifBlank { json.optString("apiToken") },
        )

    private fun postJson(
        endpoint: String,
        payload: JSONObject,
        sharedTokenHeader: Boolean = false,
        bearerToken: String? = null,
    ): JSONObject {
        val bytes = payload.toString().toByteArray(Charsets.UTF_8)
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // doOutput must be set before outputStream is used to send the body.
            doOutput = true
            connectTimeout = 20000
            readTimeout = 20000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            if (sharedTokenHeader) {
                setRequestProperty("X-Device-Token", sharedToken)
            }
            if (!bearerToken.isNullOrBlank()) {
                setRequestProperty("Authorization", "Bearer $bearerToken")
            }
        }
        // The body is written and the stream closed before the response is read.
        connection.outputStream.use { it.write(bytes) }
        return readJsonResponse(connection)
    }
}
