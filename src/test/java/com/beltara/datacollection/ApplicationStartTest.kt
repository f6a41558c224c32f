/*
 * Calls BeltaRaApplication.onCreate directly after staging its inputs: a language tag, an admin
 * user, a mock recording file and empty seed preferences. It then checks what start-up leaves
 * behind. Start-up work runs in the background, so the test polls the activation status until it
 * is APPROVED. Only then does it assert the applied locale, the deleted mock file and the pending
 * heartbeat work.
 */
package com.beltara.datacollection

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.data.StetoRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
    private val app: BeltaRaApplication = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun startAppliesLanguageCleansMockDataApprovesSeededDeviceAndEnqueuesHeartbeat() = runBlocking {
        // The test WorkManager has to exist before onCreate enqueues work, or the unique-work
        // query below has nothing to read.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        app.localePreferences.setLanguageTag("id")
        app.repository.insertUser("admin", "secret1", StetoRepository.ROLE_ADMIN)
        val mock = File(app.filesDir, "beltara/recordings/rec_mock_1.wav").apply { writeText("x") }
        // The seed preferences are emptied before onCreate; with an admin user present, the device
        // is then expected to end up APPROVED.
        app.getSharedPreferences("beltara_seed", 0).edit().clear().commit()
        // AppCompat hands the language to the platform through a running activity's context.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()

        app.onCreate()

        withTimeout(10_000) {
            // Polls every 20 ms; if the status never turns APPROVED, withTimeout throws after 10 s
            // and the test fails.
            while (app.deviceActivationPreferences.getActivationStatus() != DeviceActivationStatus.APPROVED) delay(20)
        }
        assertEquals("id", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertFalse(mock.exists())
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("device_heartbeat").get()
        // single() fails unless exactly one work item exists under "device_heartbeat"; not
        // finished means it is still enqueued or running.
        assertFalse(work.single().state.isFinished)
    }

    @Test
    fun unregisteredDeviceWithoutUsersStaysUnregistered() = runBlocking {
        // With no users inserted, this call must leave the status UNREGISTERED.
        app.repository.removeMockDataOnce()
        assertEquals(DeviceActivationStatus.UNREGISTERED, app.deviceActivationPreferences.getActivationStatus())
    }
}
