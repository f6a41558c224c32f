/*
 * Drives the app's outside clients against a stub server started once for the class. They cover
 * device registration and status, CRF template sync into the local cache, and the website upload
 * of a WAV with its metadata. Results are read back through the clients themselves or straight
 * from the files the stub keeps under Stub.data.
 */
package com.beltara.datacollection.export

import androidx.test.core.app.ApplicationProvider
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.Stub
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.audio.PcmWavWriter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OutsideServicesTest {
    private val app: BeltaRaApplication = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun registeredDeviceReadsBackPendingAndAWrongTokenIsRefused() = runBlocking {
        val id = app.deviceActivationPreferences.getOrCreateDeviceId()
        // A fresh registration comes back pending, and its apiToken is the one the status call
        // must present.
        val registered = app.deviceRegistryClient.register(id, "Ward 3", "boss").getOrThrow()
        assertEquals("pending", registered.status)
        val status = app.deviceRegistryClient.status(id, registered.apiToken).getOrThrow()
        assertEquals(listOf(id, "Ward 3", "boss", "pending"), listOf(status.deviceId, status.deviceLabel, status.adminUsername, status.status))
        // A forged token fails the Result with the message bad_api_token, while an unknown device
        // id is a success whose status is unregistered.
        assertEquals("bad_api_token", app.deviceRegistryClient.status(id, "forged").exceptionOrNull()?.message)
        assertEquals("unregistered", app.deviceRegistryClient.status("unknown", "").getOrThrow().status)
    }

    @Test
    fun templateSyncCachesTheStubTemplate() = runBlocking {
        val result = app.crfTemplateRepository.syncTemplates().getOrThrow()
        assertEquals("infant-chd-v1", result.globalDefaultTemplateId)
        val cached = app.crfTemplateRepository.observePublishedTemplates().first().single()
        assertEquals(listOf("identity", "smoking"), cached.schema.pages.map { it.id })
        // The third question of the identity page branches on mother_smoking being false.
        assertEquals(mapOf("mother_smoking" to false), cached.schema.pages[0].questions[2].branching.single().ifCond)
    }

    @Test
    fun uploadedRecordingIsStoredByTheWebsite() {
        val wav = File(app.cacheDir, "rec_1.wav")
        // 1600 samples of a ramp running from 0 to 99 and starting over give a small, non-empty
        // data chunk.
        PcmWavWriter(wav).apply { appendPcm16Le(ShortArray(1600) { i -> (i % 100).toShort() }, 1600) }.close()
        // Four copies of the 69-character sentence, less the final space, make 275 characters.
        val notes = "Soft systolic murmur at the left sternal border. Louder when crying. ".repeat(4).trim()
        val meta = WebsiteRecordingMeta(
            patientName = "Budi", ageMonths = 5, chdLabel = "yes", recordedAtEpochMs = 0,
            recorderName = "sari", parentName = "Ani", parentDobIso = "1990-05-01", recordingNotes = notes,
        )
        val stored = WebsiteRecordingUploader().upload(wav, meta).getOrThrow()
        val onDisk = JSONObject(File(Stub.data, "website/${stored.getString("id")}.json").readText())
        // The meta's lowercase yes is stored as YES.
        assertEquals("YES", onDisk.getJSONObject("fields").getString("chdLabel"))
        assertEquals("Budi", onDisk.getJSONObject("fields").getString("patientName"))
        // Notes keep their own 300-character limit, past the 120 of names.
        assertEquals(notes, onDisk.getJSONObject("fields").getString("recordingNotes"))
        // The stored WAV must match the uploaded one byte for byte.
        assertTrue(File(Stub.data, "website/${stored.getString("id")}.wav").readBytes().contentEquals(wav.readBytes()))
    }

    companion object {
        /**
         * Runs once before any test of the class, so every test talks to the same stub.
         */
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start()
    }
}
