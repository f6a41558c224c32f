/*
 * Scripts a collector's full walk through the app: approval and login, intake, consent with a date
 * dialog and a drawn signature, recording of four letters, then labeling and saving. The methods
 * are meant to run in the order collect calls them. Each one waits for the text of the next screen
 * before returning, so the following step can find its nodes. feedHeartbeat runs before launch, so
 * every microphone read returns the synthetic heartbeat instead of silence.
 */
package com.beltara.datacollection

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import com.beltara.datacollection.data.StetoRepository
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog

/** Walks a collector through the app the way a user does, with a synthetic heartbeat at the mic. */
class Collector(private val compose: ComposeTestRule) {
    private fun t(id: Int, vararg args: Any) = Ui.text(id, *args)

    /**
     * let throws away approve's result and returns the scenario from launchAndLogIn.
     */
    fun logInToMainMenu() = Gate.approve("sari" to StetoRepository.ROLE_COLLECTOR).let { launchAndLogIn() }

    fun launchAndLogIn(): ActivityScenario<MainActivity> {
        // The permission is granted and the source is fed before launch, so the activity finds
        // both from its first frame.
        shadowOf(Gate.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        feedHeartbeat()
        val scenario = Ui.launch()
        compose.waitForText(t(R.string.login_headline))
        compose.logIn("sari")
        compose.waitForText(t(R.string.signed_in_as, "sari"))
        return scenario
    }

    fun startCollection() {
        compose.click(t(R.string.start_process))
        compose.waitForText(t(R.string.patient_profile))
    }

    /** Name, sex, city, age 1 y 2 m 3 w, two symptoms and a maternal condition. */
    @OptIn(ExperimentalTestApi::class)
    fun fillIntake(name: String = "Budi") {
        compose.type(t(R.string.patient_name), name)
        compose.click(t(R.string.patient_sex_select))
        // The male option sits in an opened list and may be off screen, so it is scrolled into
        // view before the click.
        compose.onNodeWithText(t(R.string.patient_sex_male)).performScrollTo()
        compose.click(t(R.string.patient_sex_male))
        compose.type(t(R.string.patient_city), "Bandung")
        // setNumber replaces the field's whole text, whereas type would append to the existing
        // "0".
        setNumber(t(R.string.age_years), "1")
        setNumber(t(R.string.age_months), "2")
        // Typed after the field's "0", as a user does.
        val weeks = compose.onNode(hasSetTextAction() and hasText(t(R.string.age_weeks))).performScrollTo()
        // TextRange(1) puts the cursor after the single "0", so typing "3" leaves "03" in the
        // field.
        weeks.performTextInputSelection(TextRange(1))
        weeks.performTextInput("3")
        compose.click(t(R.string.gejala_cyanosis))
        compose.click(t(R.string.gejala_tachypnea))
        compose.click(t(R.string.maternal_diabetes))
        compose.click(t(R.string.continue_to_consent))
        compose.waitForText(t(R.string.consent_underage))
    }

    /**
     * Replacing the text means a starting value never prefixes the digits: "1" stays "1", not
     * "01".
     */
    private fun setNumber(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)

    fun fillConsent(phone: String = "081234567890", sign: Boolean = true) {
        compose.type(t(R.string.parent_guardian_name), "Ani")
        compose.onNodeWithText(t(R.string.parent_dob)).performScrollTo()
        // A click at the field's centre opens the DatePickerDialog; waitForIdle lets it appear
        // before ShadowDialog looks for it.
        compose.onNode(hasText(t(R.string.parent_dob))).performTouchInput { click(center) }
        compose.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Months in updateDate are zero-based, so 4 means May, giving 1 May 1990.
            updateDate(1990, 4, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        compose.waitForIdle()
        compose.type(t(R.string.phone_number), phone)
        if (sign) drawSignature()
    }

    /** One stroke across the signature pad, which lies between its hint and the clear button. */
    private fun drawSignature() {
        compose.onNodeWithText(t(R.string.clear_signature)).performScrollTo()
        val hint = compose.onNodeWithText(t(R.string.signature_hint)).getBoundsInRoot()
        val clear = compose.onNodeWithText(t(R.string.clear_signature)).getBoundsInRoot()
        compose.onRoot().performTouchInput {
            // The 20 px margins keep the stroke off the hint and the button. It runs diagonally
            // from 20% to 80% of the width over 300 ms, which is enough for a non-empty signature.
            val top = hint.bottom.toPx() + 20f
            val bottom = clear.top.toPx() - 20f
            swipe(Offset(width * 0.2f, top), Offset(width * 0.8f, bottom), 300)
        }
        compose.waitForIdle()
    }

    fun continueToRecording() {
        compose.click(t(R.string.consent_continue))
        // The recording screen has loaded once the start button for letter "A" shows.
        compose.waitForText(t(R.string.start_letter, "A"))
    }

    /** Records A, P, T and M; the fed microphone fills each 10 s segment at once. */
    fun recordAll(until: String = t(R.string.chd_label)) {
        // Each letter is started, and for the first three the test waits up to 20 s for the button
        // that continues to the next letter. M has no such button, so after it the loop falls
        // through to the final wait.
        listOf("A", "P", "T", "M").forEachIndexed { i, letter ->
            compose.waitForText(t(R.string.start_letter, letter), 10_000)
            compose.click(t(R.string.start_letter, letter))
            if (i < 3) {
                // The next letter is found by index: for i = 0 it is "P", and for i = 2 it is "M".
                val next = listOf("A", "P", "T", "M")[i + 1]
                compose.waitForText(t(R.string.continue_to_letter, next), 20_000)
                compose.click(t(R.string.continue_to_letter, next))
            }
        }
        // By default this waits for the CHD label that follows the last recording; callers may
        // wait for other text instead.
        compose.waitForText(until, 20_000)
    }

    fun labelAndSave(chd: Boolean = true) {
        compose.click(t(if (chd) R.string.chd_yes else R.string.chd_no))
        compose.click(t(R.string.save_continue))
        compose.waitForText(t(R.string.thank_you_body), 10_000)
    }

    /** A full collection from the main menu to ThanksNext. */
    fun collect(name: String = "Budi", chd: Boolean = true) {
        startCollection()
        fillIntake(name)
        fillConsent()
        continueToRecording()
        recordAll()
        labelAndSave(chd)
    }

    companion object {
        /** Every AudioRecord reads a 120 bpm synthetic heartbeat, looped. */
        fun feedHeartbeat() {
            // 2.0 s at 16 kHz gives 32,000 samples, which is four beats at 120 bpm.
            val beat = TestSignals.toPcm16(TestSignals.heartbeat(2.0))
            var pos = 0
            ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
                // Copies exactly sizeInShorts samples, wrapping pos so the 2 s clip repeats, and
                // reports the full count, so no read is ever short. pos lives in this one source,
                // so every AudioRecord continues from where the last read stopped.
                override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                    for (i in 0 until sizeInShorts) {
                        audioData[offsetInShorts + i] = beat[pos]
                        pos = (pos + 1) % beat.size
                    }
                    return sizeInShorts
                }
            })
        }
    }
}
