package com.beltara.datacollection

import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.beltara.datacollection.data.RecordingListFilter
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.dao.RecordingSessionListRow
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.RecordingFilterFields
import com.beltara.datacollection.ui.RecordingSummaryLines
import com.beltara.datacollection.ui.preparedPlayerOrNull

/**
 * The saved sessions, newest first, with a search and a CHD category filter; each row plays its
 * WAV.
 */
@Composable
internal fun SavedCollectionsRoute(
    loggedInUser: MutableState<UserEntity?>,
    repository: StetoRepository,
    navController: NavHostController,
) {
    if (loggedInUser.value == null) {
        LaunchedEffect(Unit) { navigateToLogin(navController) }
        return
    }
    val rows = repository.observeRecordingRows().collectAsState(initial = emptyList())
    val query = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    val playingPath = remember { mutableStateOf<String?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    DisposableEffect(Unit) { onDispose { player.value?.release() } }

    AppScreenScaffold(title = stringResource(R.string.saved_collections), onBack = PopBackStackAction(navController)) {
        RecordingFilterFields(query, category)
        val shown = RecordingListFilter.filter(rows.value, query.value, category.value)
        if (shown.isEmpty()) {
            Text(stringResource(R.string.saved_empty))
        }
        shown.forEach { row ->
            SavedCollectionRow(row, playing = playingPath.value == row.audioFilePath) {
                player.value?.release()
                player.value = null
                if (playingPath.value == row.audioFilePath) {
                    playingPath.value = null
                } else {
                    // A damaged recording plays nothing.
                    player.value = preparedPlayerOrNull(row.audioFilePath) {
                        setOnCompletionListener { playingPath.value = null }
                        start()
                    }
                    playingPath.value = row.audioFilePath.takeIf { player.value != null }
                }
            }
        }
    }
}

@Composable
private fun SavedCollectionRow(row: RecordingSessionListRow, playing: Boolean, onPlayPause: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            RecordingSummaryLines(row)
            Text(
                when (row.chdLabel) {
                    "YES" -> stringResource(R.string.chd_saved_yes)
                    "NO" -> stringResource(R.string.chd_saved_no)
                    "INCONCLUSIVE" -> stringResource(R.string.screening_chd_inconclusive)
                    else -> stringResource(R.string.chd_unknown)
                },
            )
            FilledTonalButton(onClick = onPlayPause) {
                Text(stringResource(if (playing) R.string.pause else R.string.play_audio))
            }
        }
    }
}
