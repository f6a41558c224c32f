/*
 * Checks, under Robolectric, that string and plural resources resolve through the app's R ids, and
 * that the Room schema joins a recording session to its patient, its recording user and that
 * patient's latest consent. The first test builds an age label from resources. The second fills an
 * in-memory database with one patient, one user, two consents and one session, then reads the
 * joined list row back.
 */
package com.beltara.datacollection.data.local

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.beltara.datacollection.R
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.data.local.entity.ConsentEntity
import com.beltara.datacollection.data.local.entity.PatientEntity
import com.beltara.datacollection.data.local.entity.RecordingSessionEntity
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.util.AgeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs after every test, so each test starts from the state TestApp.reset() leaves.
     */
    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun stringsAndPluralsResolveThroughTheAppIds() {
        assertEquals("BeltaRa Data Collection", context.getString(R.string.app_name))
        val dob = LocalDate.of(2024, 1, 1)
        // From 2024-01-01 to 2025-01-04 is one whole year plus three days, so the label uses the
        // singular for the year and the plural for the days.
        val recorded = LocalDate.of(2025, 1, 4).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        assertEquals(
            "1 year 3 days",
            AgeFormatter.ageAtRecordingLabel(context.resources, dob.toEpochDay(), recorded, ZoneOffset.UTC),
        )
    }

    @Test
    fun sessionListJoinsPatientRecorderAndLatestConsent() = runBlocking {
        // The database lives only in memory, so nothing outlasts the test. Main-thread queries are
        // allowed because runBlocking calls the DAOs on the test thread.
        val db = Room.inMemoryDatabaseBuilder(context, BeltaRaDatabase::class.java).allowMainThreadQueries().build()
        val patient = PatientEntity(id = "p1", name = "Budi", dobEpochDay = 19_000, createdAtEpochMs = 1)
        db.patientDao().insert(patient)
        assertEquals(patient, db.patientDao().getById("p1"))
        db.userDao().insert(UserEntity("u1", "sari", "hash", "COLLECTOR"))
        // c2 is larger than c1 in both numeric fields (2 against 1, 20 against 10), so whichever
        // field orders the consents, c2 is the latest and supplies Ani and 0812 to the joined row.
        db.consentDao().insert(ConsentEntity("c1", "p1", "Old", "0811", 1, "a.png", 10))
        db.consentDao().insert(ConsentEntity("c2", "p1", "Ani", "0812", 2, "b.png", 20))
        db.recordingSessionDao().insert(
            RecordingSessionEntity("s1", "p1", "u1", 500, "/r.wav", "{}", "NO", "Budi", 19_000),
        )
        val row = db.recordingSessionDao().observeListRows().first().single()
        assertEquals(listOf("s1", "Budi", "sari", "NO", "Ani", "0812"),
            listOf(row.sessionId, row.patientName, row.recorderName, row.chdLabel, row.parentName, row.parentPhone))
        assertEquals(ConsentEntity("c2", "p1", "Ani", "0812", 2, "b.png", 20), db.consentDao().getLatestForPatient("p1"))
        db.close()
    }
}
