package com.beltara.datacollection.ui.admin

import android.media.MediaPlayer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.beltara.datacollection.R
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.ui.preparedPlayerOrNull
import java.io.File

internal class RecordingDatabaseItem(private val items: List<RecordingSessionListRow>, private val playingPath: MutableState<String?>, private val playerState: MutableState<MediaPlayer?>) {
    @Composable
    fun LazyItemScope.Content(
        index: Int,
    ) {
        val item = items[index]
        val isCurrent = playingPath.value == item.audioFilePath
        // The label has three states: pause while this file plays, resume when it is current but
        // stopped, otherwise play.
        val playPauseLabel = if (isCurrent && playerState.value?.isPlaying == true) {
            stringResource(R.string.pause)
        } else if (isCurrent) {
            stringResource(R.string.resume)
        } else {
            stringResource(R.string.play_audio)
        }
        // The handler is rebuilt only when the row item changes.
        val onPlayPause = remember(item) {
            onPlayPause@{
                // Tapping a row whose audio file is gone does nothing.
                if (!File(item.audioFilePath).exists()) return@onPlayPause

                val isSameFile = playingPath.value == item.audioFilePath
                if (isSameFile && playerState.value?.isPlaying == true) {
                    playerState.value?.pause()
                } else if (isSameFile) {
                    playerState.value?.start()
                } else {
                    // The previous player is released first, so only one recording plays at a
                    // time.
                    playerState.value?.release()
                    // A file that cannot be prepared, such as a damaged recording, leaves no row
                    // playing.
                    playerState.value = preparedPlayerOrNull(item.audioFilePath) {
                        // On completion playingPath is cleared, so the row's label goes back to
                        // play.
                        setOnCompletionListener { playingPath.value = null }
                        start()
                    }
                    playingPath.value = item.audioFilePath.takeIf { playerState.value != null }
                }
                // The player's own playing flag is not observed, so the same player is written back
                // (its state never counts two writes as equal) to redraw the pause or resume label.
                playerState.value = playerState.value
            }
        }
        RecordingRow(row = item, playPauseLabel = playPauseLabel, onPlayPause = onPlayPause)
    }

}
