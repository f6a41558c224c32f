/*
 * Tests StetoRepository against the app's own database under Robolectric, covering login checks, a
 * full collection saved and read back, and researcher note edits with their audit rows.
 * saveCollection builds the one saved session that two of the tests work on. TestApp.reset after
 * each test clears the database singleton, so every test starts from an empty store.
 */
package com.beltara.datacollection.data

import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ApplicationProvider
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.data.local.BeltaRaDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class StetoRepositoryTest {
    private val app: BeltaRaApplication = ApplicationProvider.getApplicationContext()
    /**
     * The getter reads app.repository on every access rather than keeping one instance.
     */
    private val repository get() = app.repository

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun authenticateAcceptsTheStoredPasswordAndRefusesAWrongOne() = runBlocking {
        repository.insertUser("Sari", "pass123", StetoRepository.ROLE_COLLECTOR)
        // " sari " is trimmed and matched case-insensitively to the stored "Sari", and the
        // returned username keeps the stored casing.
        assertEquals("Sari", repository.authenticate(" sari ", "pass123")?.username)
        assertNull(repository.authenticate("sari", "pass124"))
        assertNull(repository.authenticate("nobody", "pass123"))
    }

    @Test
    fun savedCollectionStoresPatientConsentWithSignatureAndSession() = runBlocking {
        val saved = saveCollection()
        // single() fails unless the save produced exactly one recording row.
        val row = repository.observeRecordingRows().first().single()
        assertEquals(listOf(saved.sessionId, "Budi", "Ani", "081234567890", "YES", "/rec.wav"),
            listOf(row.sessionId, row.patientName, row.parentName, row.parentPhone, row.chdLabel, row.audioFilePath))
        val consent = BeltaRaDatabase.getInstance(app).consentDao().getLatestForPatient(saved.patientId)
        val png = File(consent!!.signaturePngPath).readBytes()
        // Bytes 1 to 3 of every PNG file spell "PNG", so this checks that a real image was written
        // for the signature.
        assertEquals("PNG", String(png, 1, 3))
        // The parent's date of birth is stored as an epoch day.
        assertEquals(LocalDate.of(1990, 5, 1).toEpochDay(), consent.parentDobEpochDay)
    }

    @Test
    fun noteEditWritesAnAuditRowAndAClearIsRefused() = runBlocking {
        val saved = saveCollection()
        // Changing the researcher notes from empty to "murmur at M" must report a change and write
        // one audit row naming the editor.
        val edit = repository.updatePatientReviewNotes(saved.patientId, "admin", "", "murmur at M")
        assertTrue(edit.anyChanged)
        val audit = repository.getAllNoteAudits().single()
        assertEquals(listOf("researcherNotes", "", "murmur at M", "admin"),
            listOf(audit.field, audit.oldValue, audit.newValue, audit.editorUsername))

        // A blank value is refused: the notes keep "murmur at M" and no second audit row is
        // written.
        val clear = repository.updatePatientReviewNotes(saved.patientId, "admin", "", " ")
        assertTrue(clear.researcherRejectedEmpty)
        assertEquals("murmur at M", repository.getPatient(saved.patientId)?.researcherNotes)
        assertEquals(1, repository.getAllNoteAudits().size)
    }

    private suspend fun saveCollection(): StetoRepository.SavedCollection {
        val draft = CollectionDraft(
            patientName = "Budi", ageYears = 0, ageMonthsPart = 5, sex = "MALE", city = "Bandung",
            parentName = "Ani", parentDob = LocalDate.of(1990, 5, 1), parentPhone = "081234567890",
            hasSignature = true, chdPositive = true,
        )
        // The draft must pass canSave, or the assertion fails before anything is saved.
        assertNotNull(draft.takeIf { it.canSave() })
        // One stroke of two points on a 300 by 150 pad is what produces the signature PNG checked
        // above.
        val strokes = listOf(listOf(Offset(10f, 10f), Offset(120f, 60f)))
        return repository.saveCollectionSession(draft, "u1", "/rec.wav", strokes, 300, 150)
    }
}
