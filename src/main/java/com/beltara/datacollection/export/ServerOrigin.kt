package com.beltara.datacollection.export

import java.net.URL

/**
 * The one setting that points the app's servers elsewhere: when the JVM system property
 * [PROPERTY] holds an origin (for example `http://127.0.0.1:8089` for the stub server), each
 * client's default URL keeps its path and takes that origin. Unset, the defaults stay as written.
 */
object ServerOrigin {
    const val PROPERTY = "beltara.server.origin"

    fun resolve(defaultUrl: String): String {
        val origin = System.getProperty(PROPERTY)?.trim()?.trimEnd('/')
        if (origin.isNullOrEmpty()) return defaultUrl
        return origin + URL(defaultUrl).file
    }
}
