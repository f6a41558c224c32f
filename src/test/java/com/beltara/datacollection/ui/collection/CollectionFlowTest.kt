/*
 * Walks a collector through a whole collection with the Collector helper under Robolectric: from
 * the main menu through intake, consent, recording and labelling. It then checks what was stored:
 * the patient's fields, the latest consent with its PNG signature, the CHD label, and the WAV's
 * exact size and header. A third test checks that the consent screen's continue button needs both
 * a valid phone number and a signature.
 */
package com.beltara.datacollection.ui.collection

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.beltara.datacollection.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.beltara.datacollection.Collector
import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.util.AgeFormatter
import com.beltara.datacollection.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate

/** The collector's intake and consent, from the main menu. */
@RunWith(RobolectricTestRunner::class)
class CollectionFlowTest {
    @get:Rule
    val compose = Ui.rule()
    private val collector = Collector(compose)

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun newCollectionStartsFromTheMainMenu() {
        collector.logInToMainMenu()
        collector.startCollection()
    }

    @Test
    fun collectionStoresEveryValueEnteredWithSignatureAndFourPointWav() {
        collector.logInToMainMenu()
        collector.startCollection()
        collector.fillIntake()
        collector.fillConsent()
        collector.continueToRecording()
        // The recording screen shows the patient and recorder names before anything is recorded.
        compose.waitForText(Ui.text(R.string.patient_recorder_ids, "Budi", "sari"))
        collector.recordAll()
        collector.labelAndSave()
        // One year, two months and three weeks before today, which must equal the stored birth
        // date, so the summary's age label can be built here the same way.
        val dob = LocalDate.now().minusYears(1).minusMonths(2).minusWeeks(3)
        val age = AgeFormatter.ageAtRecordingLabel(Gate.app.resources, dob.toEpochDay(), System.currentTimeMillis())
        compose.waitForText(Ui.text(R.string.saved_summary, "Budi", age, Ui.text(R.string.chd_saved_yes)))
        runBlocking {
            val row = Gate.app.repository.observeRecordingRows().first().single()
            val patient = Gate.app.repository.getPatient(row.patientId)!!
            assertEquals(listOf("Budi", "MALE", "Bandung", "CYANOSIS,TACHYPNEA", "DIABETES"),
                listOf(patient.name, patient.sex, patient.city, patient.gejalaIds, patient.maternalConditions))
            assertEquals(dob.toEpochDay(), patient.dobEpochDay)
            val consent = BeltaRaDatabase.getInstance(Gate.app).consentDao().getLatestForPatient(row.patientId)!!
            assertEquals(listOf("Ani", "081234567890", LocalDate.of(1990, 5, 1).toEpochDay()),
                listOf(consent.parentName, consent.parentPhone, consent.parentDobEpochDay))
            // A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to
            // 3 are read.
            assertEquals("PNG", String(File(consent.signaturePngPath).readBytes(), 1, 3))
            assertEquals("YES", row.chdLabel)
            // Four 10 s segments of 16 kHz mono 16-bit PCM behind a 44-byte header.
            val wav = File(row.audioFilePath).readBytes()
            // 4 segments × 10 s × 16 000 samples/s × 2 bytes gives 1 280 000 data bytes, so the
            // file is 1 280 044 bytes long.
            val dataBytes = 4 * 10 * 16_000 * 2
            assertEquals(44 + dataBytes, wav.size)
            assertEquals("RIFF", String(wav, 0, 4))
            assertEquals("WAVE", String(wav, 8, 4))
            // Bytes 40 to 43 hold the data chunk's size, little-endian.
            assertEquals(dataBytes, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).int)
        }
    }

    @Test
    fun invalidPhoneOrEmptySignatureKeepsContinueDisabled() {
        collector.logInToMainMenu()
        collector.startCollection()
        collector.fillIntake()
        // Five digits are refused as a phone number even though a signature is drawn.
        collector.fillConsent(phone = "12345", sign = true)
        val continueButton = compose.onNode(hasClickAction() and hasText(Ui.text(R.string.consent_continue)))
        continueButton.assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText(Ui.text(R.string.phone_number))).performScrollTo().performTextReplacement("081234567890")
        continueButton.assertIsEnabled()
        compose.click(Ui.text(R.string.clear_signature))
        // Clearing the signature disables the button again, even with the valid phone number.
        continueButton.assertIsNotEnabled()
    }
}
