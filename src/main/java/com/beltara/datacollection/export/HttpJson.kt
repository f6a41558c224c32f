package com.beltara.datacollection.export

import java.net.HttpURLConnection
import org.json.JSONObject

/**
 * Reads a finished request's answer: the JSON object of a 2xx response (an empty body reads as
 * {}), else an error whose message is the server's "error" field or "http_<code>".
 */
internal fun readJsonResponse(connection: HttpURLConnection): JSONObject {
    val code = connection.responseCode
    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
    val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
    connection.disconnect()
    if (code !in 200..299) {
        val error = runCatching { JSONObject(text).optString("error") }.getOrNull()
        error(error?.takeIf { it.isNotBlank() } ?: "http_$code")
    }
    return JSONObject(text.ifBlank { "{}" })
}
