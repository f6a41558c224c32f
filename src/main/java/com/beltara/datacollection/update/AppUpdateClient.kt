/*
 * Fetches an update manifest and changelog over HTTP GET and downloads an APK, checking it against
 * an expected SHA-256 digest. Each public method wraps its work in runCatching, so network, JSON
 * and checksum failures come back as a failed Result. The shared get helper maps a 404 to an empty
 * body, which fetchManifest reports as a null manifest.
 */
package com.beltara.datacollection.update

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import com.beltara.datacollection.export.ServerOrigin
import org.json.JSONObject

class AppUpdateClient(
    private val manifestUrl: String = ServerOrigin.resolve("https://updates.example/api/app-update-manifest.php"),
    private val changelogUrl: String = ServerOrigin.resolve("https://updates.example/api/app-changelog.php"),
    private val siteOrigin: String = ServerOrigin.resolve("https://updates.example"),
) {
    fun fetchManifest(): Result<AppUpdateManifest?> = runCatching {
        val raw = get(manifestUrl)
        // A blank body, including the 404 case from get, yields a successful Result holding no
        // manifest rather than a failure.
        if (raw.isBlank()) return@runCatching null
        val json = JSONObject(raw)
        // An error payload without a version means there is no manifest to offer
        if (json.has("error") && !json.has("version_code")) return@runCatching null
        AppUpdateManifest.fromJson(json)
    }

    fun fetchChangelog(): Result<List<ChangelogEntry>> = runCatching {
        ChangelogEntry.listFromPayload(get(changelogUrl))
    }

    fun downloadApk(apkUrl: String, dest: File, expectedSha256: String): Result<File> = runCatching {
        // Fails before any network call, so no file is ever written without a digest to check it
        // against.
        if (expectedSha256.isBlank()) throw IllegalArgumentException("sha256_missing")
        // Relative APK paths are resolved against the site origin
        val absolute = if (apkUrl.startsWith("http")) apkUrl else siteOrigin.trimEnd('/') + "/" + apkUrl.trimStart('/')
        val conn = URL(absolute).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 30_000
        conn.readTimeout = 120_000
        try {
            // Non-2xx responses throw inside the try, so the finally block still disconnects.
            if (conn.responseCode !in 200..299) error("http_${conn.responseCode}")
            dest.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                FileOutputStream(dest).use { output -> input.copyTo(output) }
            }
        } finally {
            conn.disconnect()
        }
        // The expected digest is trimmed and compared case-insensitively; on a mismatch the
        // written file is deleted before throwing.
        if (!sha256Hex(dest).equals(expectedSha256.trim(), ignoreCase = true)) {
            dest.delete()
            throw IllegalArgumentException("sha256_mismatch")
        }
        dest
    }

    private fun get(url: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 15_000
        conn.readTimeout = 20_000
        val code = conn.responseCode
        // Error responses are read from errorStream, which can be null; in that case the body is
        // empty.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        conn.disconnect()
        if (code == 404) return ""
        if (code !in 200..299) {
            // The server's error field becomes the message; a non-JSON body or a blank field falls
            // back to a code such as http_500.
            val err = runCatching { JSONObject(body).optString("error") }.getOrNull()
            error(err?.takeIf { it.isNotBlank() } ?: "http_$code")
        }
        return body
    }

    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val read = input.read(buf)
                if (read <= 0) break
                digest.update(buf, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
