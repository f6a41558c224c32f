package com.beltara.datacollection.export

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/**
 * Uploads recordings to the recordings website: one multipart/form-data POST per WAV, with the
 * form fields of [WebsiteRecordingUpload.formFields] and the file part "audio". Failures come back
 * as a failed Result whose message is the server's "error" field or "http_<code>".
 */
class WebsiteRecordingUploader(
    private val uploadUrl: String = ServerOrigin.resolve("https://recordings-site.example/api/recordings/upload.php"),
) {
    /** Answers what the website stored. */
    fun upload(file: File, meta: WebsiteRecordingMeta): Result<JSONObject> = runCatching {
        val header = file.inputStream().use { input -> ByteArray(12).also { input.read(it) } }
        require(WebsiteRecordingUpload.looksLikeWav(header)) { "not_a_wav" }
        val fields = WebsiteRecordingUpload.formFields(meta)
        val fileName = WebsiteRecordingUpload.zipEntryName(fields.getValue("title"), file.nameWithoutExtension)
        val boundary = "----beltara" + UUID.randomUUID().toString().replace("-", "")
        val connection = (URL(uploadUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 20000
            readTimeout = 60000
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            setRequestProperty("Accept", "application/json")
        }
        connection.outputStream.buffered().use { out ->
            fun line(text: String) = out.write("$text\r\n".toByteArray(Charsets.UTF_8))
            for ((name, value) in fields) {
                line("--$boundary")
                line("Content-Disposition: form-data; name=\"$name\"")
                line("")
                line(value)
            }
            line("--$boundary")
            line("Content-Disposition: form-data; name=\"audio\"; filename=\"$fileName\"")
            line("Content-Type: audio/wav")
            line("")
            file.inputStream().use { it.copyTo(out) }
            line("")
            line("--$boundary--")
        }
        readJsonResponse(connection)
    }

    /** Uploads one after another and stops at the first failure; answers how many went up. */
    fun uploadAll(items: List<Pair<File, WebsiteRecordingMeta>>): Result<Int> = runCatching {
        items.forEach { (file, meta) -> upload(file, meta).getOrThrow() }
        items.size
    }
}
