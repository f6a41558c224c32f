package com.beltara.datacollection.ui

import android.media.MediaPlayer

/**
 * A player for the recording at [path], prepared and then given [then] (a listener, a start).
 * When any of that fails, as with a damaged recording, the player is released and null returned.
 */
fun preparedPlayerOrNull(path: String, then: MediaPlayer.() -> Unit = {}): MediaPlayer? {
    val player = MediaPlayer()
    return runCatching {
        player.apply {
            setDataSource(path)
            prepare()
            then()
        }
    }.onFailure { player.release() }.getOrNull()
}
