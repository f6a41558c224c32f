package com.beltara.datacollection.update

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.Stub
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.click
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.logIn
import com.beltara.datacollection.waitForText
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

/** The update check and dialog, What's new, the FCM service and the heartbeat, against the stub. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val compose = Ui.rule()
    private val app get() = Gate.app
    private val manifest get() = File(Stub.data, "update/manifest.json")
    private val original = File("stubs/data/update/manifest.json").readText()

    @After
    fun tearDown() {
        TestApp.reset()
        manifest.writeText(original)
    }

    private fun t(id: Int, vararg args: Any) = Ui.text(id, *args)

    private fun editManifest(change: JSONObject.() -> Unit) = manifest.writeText(JSONObject(original).apply(change).toString())

    private fun launchApproved() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN)
        Ui.launch()
    }

    @Test
    fun newerVersionShowsTheDialogAndItsDownloadStartsTheInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        launchApproved()
        compose.waitForText("BeltaRa 1.1")
        compose.waitForText("Faster saving of recordings.")
        compose.click(t(R.string.update_download))
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content", install.data?.scheme)
        val apk = File(app.cacheDir, "beltara-update.apk")
        val expected = MessageDigest.getInstance("SHA-256").digest(File(Stub.data, "update/downloads/beltara-1.1.apk").readBytes())
        assertTrue(expected.contentEquals(MessageDigest.getInstance("SHA-256").digest(apk.readBytes())))
    }

    @Test
    fun wrongChecksumShowsTheErrorInTheDialog() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        editManifest { put("apk_sha256", "00".repeat(32)) }
        launchApproved()
        compose.click(t(R.string.update_download))
        compose.waitForText(t(R.string.update_error), 10_000)
        assertTrue(!File(app.cacheDir, "beltara-update.apk").exists())
    }

    @Test
    fun laterClosesAnOptionalUpdateButAForcedOneStays() {
        launchApproved()
        compose.click(t(R.string.update_later))
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("BeltaRa 1.1")).fetchSemanticsNodes().isEmpty() }
        TestApp.reset()
        editManifest { put("force_update", true) }
        Ui.launch()
        compose.waitForText(t(R.string.update_force_hint))
        assertEquals(0, compose.onAllNodes(hasText(t(R.string.update_later))).fetchSemanticsNodes().size)
        Ui.launched.last().onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText(t(R.string.update_force_hint))
    }

    @Test
    fun noNewerVersionShowsNoDialog() {
        editManifest { put("version_code", 1) }
        launchApproved()
        compose.waitForText(t(R.string.login_headline))
        compose.waitUntil(5_000) { runBlocking { app.deviceActivationPreferences.getLastUpdateCheckEpochMs() } > 0 }
        assertEquals(0, compose.onAllNodes(hasText(t(R.string.update_download))).fetchSemanticsNodes().size)
    }

    @Test
    fun whatsNewListsTheChangelogAndShowsTheErrorWhenTheServerIsDown() {
        manifest.delete()
        launchApproved()
        compose.waitForText(t(R.string.login_headline))
        compose.logIn("boss")
        compose.click(t(R.string.whats_new_open))
        compose.waitForText("Faster saving")
        compose.waitForText(t(R.string.whats_new_version_meta, "1.1", "2026-12-01"))
        compose.onNodeWithContentDescription(t(R.string.cd_back)).performClick()
        Stub.stop()
        try {
            compose.waitForText(t(R.string.admin_intro))
            compose.click(t(R.string.whats_new_open))
            compose.waitForText(t(R.string.whats_new_error), 10_000)
        } finally {
            Stub.restart()
        }
    }

    @Test
    fun appUpdateMessagePostsTheNotification() {
        val service = Robolectric.buildService(StetoFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "app_update"); putString("version_name", "1.1") }))
        val manager = app.getSystemService(NotificationManager::class.java)!!
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("beltara_updates", posted.channelId)
        assertEquals(t(R.string.update_notification_body, "1.1"), posted.extras.getCharSequence("android.text").toString())
    }

    /** Registers this device on the stub and keeps the api token it answers, as registration does. */
    private fun registerOnStub(): String = runBlocking {
        val id = app.deviceActivationPreferences.getOrCreateDeviceId()
        val answer = app.deviceRegistryClient.register(id, "Ward 3", "boss").getOrThrow()
        app.deviceActivationPreferences.setApiToken(answer.apiToken)
        id
    }

    @Test
    fun newFcmTokenReachesTheRegistry() {
        val id = registerOnStub()
        Robolectric.buildService(StetoFirebaseMessagingService::class.java).create().get().onNewToken("token-123")
        val device = File(Stub.data, "registry/$id.json")
        compose.waitUntil(5_000) { JSONObject(device.readText()).optString("fcm_token") == "token-123" }
    }

    @Test
    fun heartbeatWorkerStoresAHeartbeatOnTheRegistry() {
        val id = registerOnStub()
        runBlocking { app.deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.APPROVED) }
        val worker = TestListenableWorkerBuilder<DeviceHeartbeatWorker>(ApplicationProvider.getApplicationContext()).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        val beats = JSONObject(File(Stub.data, "registry/$id.json").readText()).getJSONArray("heartbeats")
        assertEquals(1, beats.length())
        assertEquals("1.8-beta", beats.getJSONObject(0).getString("app_version"))
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start(withUpdate = true)
    }
}
