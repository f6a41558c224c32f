package com.beltara.datacollection

import com.beltara.datacollection.export.ServerOrigin
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

/**
 * Runs stubs/StubServer.java on a free port with a copy of stubs/data, once for the whole test
 * run, and points the app's server origins at it (set before an application, and so its clients,
 * is created).
 */
object Stub {
    private var process: Process? = null
    lateinit var data: File
        private set
    var port = 0
        private set

    /** Without [withUpdate] the copy has no update manifest, so no update dialog covers the app. */
    fun start(withUpdate: Boolean = false) {
        if (port == 0) {
            data = Files.createTempDirectory("stub").toFile()
            File("stubs/data").copyRecursively(data)
            port = ServerSocket(0).use { it.localPort }
            Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        }
        if (process == null) restart()
        val manifest = File(data, "update/manifest.json")
        if (withUpdate) File("stubs/data/update/manifest.json").copyTo(manifest, overwrite = true) else manifest.delete()
        System.setProperty(ServerOrigin.PROPERTY, "http://127.0.0.1:$port")
    }

    /** Takes the servers down, as when the device is offline. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }

    fun restart() {
        val java = ProcessHandle.current().info().command().orElse("java")
        val started = ProcessBuilder(java, "stubs/StubServer.java", port.toString(), data.path)
            .redirectErrorStream(true).start()
        val line = started.inputStream.bufferedReader().readLine()
        check(line != null && line.startsWith("stub listening")) { "stub did not start: $line" }
        process = started
    }
}
