/*
 * Runs the admin's screens end to end under Robolectric, with a stub server started once for the
 * class. Most tests first save two collections for the collector sari straight through the
 * repository. Each has a short heartbeat WAV that the shadow media player is told about. The tests
 * then log in as boss and, from there, search, play and annotate recordings, build the PDF report
 * and the export ZIP, and upload to the website. Results are checked in the repository, the
 * database, the shared intent's file or the stub's website folder.
 */
package com.beltara.datacollection.ui.admin

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.beltara.datacollection.Gate
import com.beltara.datacollection.PdfDocumentStandIn
import com.beltara.datacollection.R
import com.beltara.datacollection.Stub
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.TestSignals
import com.beltara.datacollection.Ui
import com.beltara.datacollection.audio.PcmWavWriter
import com.beltara.datacollection.click
import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.BeltaRaDatabase
import com.beltara.datacollection.data.local.entity.CrfInstanceLocalEntity
import com.beltara.datacollection.logIn
import com.beltara.datacollection.type
import com.beltara.datacollection.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.util.zip.ZipFile

/** The admin's users, recordings database with notes and report, file export and website upload. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @get:Rule
    val compose = Ui.rule()
    /**
     * A getter, so each use reads Gate.app as it is at that moment rather than holding an earlier
     * one.
     */
    private val app get() = Gate.app

    @After
    fun tearDown() = TestApp.reset()

    /**
     * Shorthand for a resource string with format arguments, as Ui.text returns it.
     */
    private fun t(id: Int, vararg args: Any) = Ui.text(id, *args)

    /** Two saved collections (Budi with CHD, Citra without), then the admin's home. */
    private fun adminWithTwoCollections() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN, "sari" to StetoRepository.ROLE_COLLECTOR)
        runBlocking {
            val sari = app.repository.getUserByUsername("sari")!!
            // Budi is saved with CHD and Citra without. Each gets its own repository file, with
            // its folder created before the WAV is written.
            listOf("Budi" to true, "Citra" to false).forEach { (name, chd) ->
                val wav = app.repository.newRecordingFile().apply { parentFile?.mkdirs() }
                PcmWavWriter(wav).apply {
                    val pcm = TestSignals.toPcm16(TestSignals.heartbeat(1.0))
                    appendPcm16Le(pcm, pcm.size)
                }.close()
                val draft = CollectionDraft(
                    patientName = name, ageYears = 0, ageMonthsPart = 4, sex = "FEMALE", city = "Bogor",
                    parentName = "Ani", parentDob = LocalDate.of(1991, 2, 3), parentPhone = "081234567890",
                    hasSignature = true, chdPositive = chd,
                )
                // Saved under sari's id, with a signature of one two-point stroke.
                app.repository.saveCollectionSession(draft, sari.id, wav.path, listOf(listOf(Offset(1f, 1f), Offset(20f, 9f))), 100, 50)
                // Robolectric's media player plays only what it is told about, as a device's decoder would.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.path), ShadowMediaPlayer.MediaInfo(1_000, 0))
                // Keeps the two saves at least two milliseconds apart.
                Thread.sleep(2)
            }
        }
        Ui.launch()
        compose.waitForText(t(R.string.login_headline))
        compose.logIn("boss")
        compose.waitForText(t(R.string.admin_intro))
    }

    private fun openRecordings() {
        compose.click(t(R.string.recording_database))
        // The stats line counts both saved recordings, so the list has loaded before anything is
        // clicked.
        compose.waitForText(t(R.string.admin_stats_total, 2))
    }

    /** Brings the first recording row of the lazy list into view. */
    private fun showFirstRow() {
        // Index 1 is the first recording row, and index 0 is the item above the rows.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        compose.waitForIdle()
    }

    /**
     * Waits up to five seconds for the new-user dialog's title to leave the screen.
     */
    private fun dialogClosed() =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(t(R.string.new_user))).fetchSemanticsNodes().isEmpty() }

    @Test
    fun adminManagesUsers() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN)
        Ui.launch()
        compose.waitForText(t(R.string.login_headline))
        compose.logIn("boss")
        compose.click(t(R.string.admin_users))
        compose.waitForText("boss")
        // An empty username is refused.
        compose.click(t(R.string.add_user))
        // Only the password is typed, so creation must fail on the empty username.
        compose.type(t(R.string.password), "secret")
        compose.click(t(R.string.create))
        compose.waitForText(t(R.string.user_validation_error))
        // The dialog stays open with the password kept, so adding a username is enough to create
        // dewi, with no role picked.
        compose.type(t(R.string.username), "dewi")
        compose.click(t(R.string.create))
        dialogClosed()
        compose.waitForText("dewi")
        compose.click(t(R.string.add_user))
        compose.type(t(R.string.username), "rini")
        compose.type(t(R.string.password), "secret")
        compose.click(t(R.string.role_picker_label))
        compose.click(t(R.string.role_researcher))
        compose.click(t(R.string.create))
        dialogClosed()
        // Waits until rini is in the repository before both roles are read.
        compose.waitUntil(5_000) { runBlocking { app.repository.getUserByUsername("rini") } != null }
        runBlocking {
            // dewi was created without choosing a role and comes out as a collector.
            assertEquals(StetoRepository.ROLE_COLLECTOR, app.repository.getUserByUsername("dewi")?.role)
            assertEquals(StetoRepository.ROLE_RESEARCHER, app.repository.getUserByUsername("rini")?.role)
        }
        // A taken name is refused.
        compose.click(t(R.string.add_user))
        // Dewi differs from dewi only in case and is still refused as taken.
        compose.type(t(R.string.username), "Dewi")
        compose.type(t(R.string.password), "secret")
        compose.click(t(R.string.create))
        compose.waitForText(t(R.string.user_add_error))
        compose.click(t(R.string.cancel))
        // dewi (a collector, listed before rini) becomes an admin, then rini is deleted.
        compose.click(t(R.string.change_role))
        compose.click(t(R.string.role_admin))
        compose.waitUntil(5_000) { runBlocking { app.repository.getUserByUsername("dewi")?.role } == StetoRepository.ROLE_ADMIN }
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        // After scrolling to the end of the list, the last clickable delete button is rini's.
        compose.onAllNodes(hasText(t(R.string.delete)) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitUntil(5_000) { runBlocking { app.repository.getUserByUsername("rini") } == null }
        // The signed-in admin has no delete button of its own: only dewi's is left.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(t(R.string.delete))).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun recordingIsFoundPlayedAndAnnotatedWithItsAuditLine() {
        adminWithTwoCollections()
        openRecordings()
        // The lowercase query citra hides Budi, so the only row left is Citra's.
        compose.onNode(hasSetTextAction() and hasText(t(R.string.saved_search_hint))).performTextInput("citra")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Budi")).fetchSemanticsNodes().isEmpty() }
        showFirstRow()
        // Play, pause and resume each change the button's label, and each step waits for the new
        // label before the next click.
        compose.click(t(R.string.play_audio))
        compose.waitForText(t(R.string.pause))
        compose.click(t(R.string.pause))
        compose.waitForText(t(R.string.resume))
        compose.click(t(R.string.resume))
        compose.waitForText(t(R.string.pause))
        // The notes field lies below the visible rows, so it is scrolled into view before typing.
        compose.onNode(hasSetTextAction() and hasText(t(R.string.edit_researcher_notes))).performScrollTo().performTextInput("soft murmur")
        compose.click(t(R.string.save_notes))
        compose.waitForText(t(R.string.notes_saved))
        compose.click(t(R.string.show_note_history))
        // The history entry must carry both the note text and the admin who wrote it.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("soft murmur", substring = true) and hasText("boss", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        val patientId = runBlocking { app.repository.observeRecordingRows().first().single { it.patientName == "Citra" }.patientId }
        // The note is stored on Citra's patient record, not only shown on screen.
        assertEquals("soft murmur", runBlocking { app.repository.getPatient(patientId)?.researcherNotes })
        // Budi's recording is damaged: tapping it plays nothing and the list stays usable.
        val budi = runBlocking { app.repository.observeRecordingRows().first().single { it.patientName == "Budi" }.audioFilePath }
        // From here on, opening Budi's file in the shadow player throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(budi), IOException("damaged"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onNode(hasSetTextAction() and hasText(t(R.string.saved_search_hint))).performTextReplacement("budi")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Citra")).fetchSemanticsNodes().isEmpty() }
        showFirstRow()
        compose.click(t(R.string.play_audio))
        // After the failure the button shows its play label again.
        compose.waitForText(t(R.string.play_audio))
    }

    @Test
    @Config(shadows = [PdfDocumentStandIn::class])
    fun pdfReportIsOfferedToShareWithThePatientsNames() {
        adminWithTwoCollections()
        // Budi has two CRF forms: an older complete one and a newer one filled to 75 %. Citra has none.
        runBlocking {
            val budi = app.repository.observeRecordingRows().first().single { it.patientName == "Budi" }.patientId
            val forms = BeltaRaDatabase.getInstance(app).crfInstanceLocalDao()
            // The form old is complete, while new is 75 % complete and has the later timestamp (1
            // 001 against 1 000). Budi's line reading Partial shows that the newer form decides.
            listOf("old" to 100.0, "new" to 75.0).forEachIndexed { i, (id, completeness) ->
                forms.upsert(CrfInstanceLocalEntity(id, budi, "t-$id", 1, "Form", "{}", "SUBMITTED", completeness, 1_000L + i, 1_000L))
            }
        }
        openRecordings()
        compose.click(t(R.string.generate_pdf_report))
        // Polls for up to ten seconds until an activity has been started.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        // The shared URI's last path segment names the PDF in the app's cache folder.
        val pdf = File(app.cacheDir, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment!!)
        // ISO-8859-1 maps each byte to one character, so the PDF's raw bytes can be searched as
        // text.
        val text = String(pdf.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        assertTrue(text.contains("Budi") && text.contains("Citra"))
        // Each patient's block is followed by its survey line; the PDF escapes the parentheses.
        fun survey(name: String) = text.substringAfter(". $name)").substringAfter("Survey \\(CRF\\): ").substringBefore(")")
        // survey takes the text after the patient's block, then after the escaped Survey (CRF)
        // label, up to the parenthesis that closes the PDF string.
        assertEquals("Partial", survey("Budi"))
        assertEquals("Not started", survey("Citra"))
    }

    @Test
    fun exportZipHoldsTheDatabaseWithBothSessionsAndTheirWavs() {
        adminWithTwoCollections()
        compose.click(t(R.string.admin_files))
        compose.click(t(R.string.create_export))
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The ZIP is found the same way as the PDF, from the shared URI's last segment in the
        // cache folder.
        val zipFile = File(app.cacheDir, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment!!)
        ZipFile(zipFile).use { zip ->
            val names = zip.entries().toList().map { it.name }
            // One WAV per saved session, under beltara/recordings.
            assertEquals(2, names.count { it.startsWith("beltara/recordings/") && it.endsWith(".wav") })
            val db = File(app.cacheDir, "exported.db")
            // The exported database is copied out to a file because SQLiteDatabase.openDatabase
            // takes a path, not a stream.
            zip.getInputStream(zip.getEntry("database/beltara.db")).use { input -> db.outputStream().use { input.copyTo(it) } }
            SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use {
                it.rawQuery("SELECT COUNT(*) FROM recording_sessions", null).use { c ->
                    c.moveToFirst()
                    assertEquals(2, c.getInt(0))
                }
            }
        }
    }

    @Test
    fun recordingsAreUploadedToTheWebsiteOneThenAll() {
        // Clears earlier uploads so that only this test's files are counted.
        File(Stub.data, "website").deleteRecursively()
        adminWithTwoCollections()
        openRecordings()
        showFirstRow()
        // Uploads the first row's recording on its own.
        compose.click(t(R.string.upload_to_website))
        compose.waitForText(t(R.string.upload_to_website_done), 10_000)
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.click(t(R.string.upload_all_to_website))
        // Upload-all reports two recordings, including the one already sent.
        compose.waitForText(t(R.string.upload_all_to_website_done, 2), 10_000)
        val stored = File(Stub.data, "website").listFiles().orEmpty().filter { it.name.endsWith(".json") }
            .map { JSONObject(it.readText()).getJSONObject("fields") }
        // One single upload plus two from upload-all make three JSON records, so the recording
        // sent first is stored a second time.
        assertEquals(3, stored.size)
        assertEquals(setOf("Budi", "Citra"), stored.map { it.getString("patientName") }.toSet())
        assertEquals(3, File(Stub.data, "website").listFiles().orEmpty().count { it.name.endsWith(".wav") })
    }

    companion object {
        /**
         * Started once before any test of the class.
         */
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start()
    }
}
