package com.beltara.datacollection

import com.beltara.datacollection.export.ServerOrigin
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

/**
 * Runs stubs/StubServer.java on a free port with a copy of stubs/data, and points the app's server
 * origins at it (set before the application, and so its clients, is created).
 */
object Stub {
    private var process: Process? = null
    lateinit var data: File
        private set
    var port = 0
        private set

    fun start() {
        data = Files.createTempDirectory("stub").toFile()
        File("stubs/data").copyRecursively(data)
        port = ServerSocket(0).use { it.localPort }
        val java = ProcessHandle.current().info().command().orElse("java")
        val started = ProcessBuilder(java, "stubs/StubServer.java", port.toString(), data.path)
            .redirectErrorStream(true).start()
        val line = started.inputStream.bufferedReader().readLine()
        check(line != null && line.startsWith("stub listening")) { "stub did not start: $line" }
        process = started
        System.setProperty(ServerOrigin.PROPERTY, "http://127.0.0.1:$port")
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }

    fun restart() {
        val java = ProcessHandle.current().info().command().orElse("java")
        val started = ProcessBuilder(java, "stubs/StubServer.java", port.toString(), data.path)
            .redirectErrorStream(true).start()
        check(started.inputStream.bufferedReader().readLine()?.startsWith("stub listening") == true)
        process = started
    }

    fun finish() {
        stop()
        System.clearProperty(ServerOrigin.PROPERTY)
        data.deleteRecursively()
    }
}
