/*
 * Runs the collector's recording screens under Robolectric. The tests cover discarding and
 * re-recording, ending a session while another app holds audio focus, the screening path from
 * recording through analysis to its stored result, and audio settings kept across a restart.
 * Checks read the recordings folder, the repository's rows, the session's segment metadata JSON,
 * the AudioManager shadow and the collector preferences.
 */
package com.beltara.datacollection.ui.collection

import android.media.AudioManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.beltara.datacollection.Collector
import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.click
import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Recording, labelling, the end of a session, the screening and the audio settings. */
@RunWith(RobolectricTestRunner::class)
class RecordingFlowTest {
    @get:Rule
    val compose = Ui.rule()
    private val collector = Collector(compose)

    @After
    fun tearDown() = TestApp.reset()

    /**
     * Only files longer than the 44-byte WAV header count, so empty or header-only files are left
     * out.
     */
    private fun recordingFiles() = File(Gate.app.filesDir, "beltara/recordings").listFiles().orEmpty().filter { it.length() > 44 }

    @Test
    fun discardDeletesTheRecordingAndRecordsAgain() {
        collector.logInToMainMenu()
        collector.startCollection()
        collector.fillIntake()
        collector.fillConsent()
        collector.continueToRecording()
        collector.recordAll()
        // Exactly one recording holds audio after the first pass.
        val first = recordingFiles().single()
        compose.click(Ui.text(R.string.redo))
        // Redo goes back to the first segment's start button, the one for letter A.
        compose.waitForText(Ui.text(R.string.start_letter, "A"))
        // The discarded take's file is gone from disk.
        assertFalse(first.exists())
        collector.recordAll()
        collector.labelAndSave(chd = false)
        // Only the second take is saved, with the NO label.
        runBlocking { assertEquals("NO", Gate.app.repository.observeRecordingRows().first().single().chdLabel) }
    }

    @Test
    fun endSessionReachesGoodbyeAndReturnsToTheMainMenu() {
        val audio = Gate.app.getSystemService(AudioManager::class.java)!!
        // Another app holds the audio focus: the recording goes on without it.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        collector.logInToMainMenu()
        collector.collect()
        // Leaving the recording gives the phone its normal audio mode back all the same.
        compose.waitUntil(5_000) { audio.mode == AudioManager.MODE_NORMAL }
        compose.click(Ui.text(R.string.end_session))
        compose.waitForText(Ui.text(R.string.session_ended_body))
        compose.click(Ui.text(R.string.return_main_menu))
        compose.waitForText(Ui.text(R.string.signed_in_as, "sari"))
    }

    @Test
    fun screeningRecordsRunsToItsResultAndIsStored() {
        collector.logInToMainMenu()
        compose.click(Ui.text(R.string.screening_diagnosis_title))
        // Records every segment until the start-analysis button shows.
        collector.recordAll(until = Ui.text(R.string.screening_start_analysis))
        compose.click(Ui.text(R.string.screening_start_analysis))
        // The analysis may take up to 20 s before the result's disclaimer appears.
        compose.waitForText(Ui.text(R.string.screening_disclaimer), 20_000)
        compose.click(Ui.text(R.string.screening_next_patient))
        compose.waitForText(Ui.text(R.string.signed_in_as, "sari"))
        runBlocking {
            val row = Gate.app.repository.observeRecordingRows().first().single()
            // The screening is saved under the name Patient with the NO label.
            assertEquals(listOf("Patient", "NO"), listOf(row.patientName, row.chdLabel))
            val session = BeltaRaDatabase.getInstance(Gate.app).recordingSessionDao().getById(row.sessionId)!!
            val meta = JSONObject(session.segmentMetaJson)
            assertEquals("NORMAL", meta.getString("sessionLabel"))
            // The segment metadata JSON keeps the NORMAL session label and all four segments.
            assertEquals(4, meta.getJSONArray("segments").length())
        }
    }

    @Test
    fun settingsChangeIsKeptAfterTheAppRestarts() {
        val scenario = collector.logInToMainMenu()
        compose.click(Ui.text(R.string.settings))
        compose.waitForText(Ui.text(R.string.waveform_on))
        // The speaker, monitoring and waveform switches, in that order.
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.waitForText(Ui.text(R.string.waveform_off))
        // Closing the scenario, then launching again with a fresh login, checks that the setting
        // is stored and not only held by the screen.
        scenario.close()
        collector.launchAndLogIn()
        compose.click(Ui.text(R.string.settings))
        compose.waitForText(Ui.text(R.string.waveform_off))
        runBlocking { assertFalse(Gate.app.collectorPreferences.getWaveformEnabled()) }
    }
}
