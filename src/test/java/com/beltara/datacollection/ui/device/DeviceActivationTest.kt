package com.beltara.datacollection.ui.device

import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.Stub
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.click
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.type
import com.beltara.datacollection.waitForText
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceActivationTest {
    @get:Rule
    val compose = Ui.rule()
    private val prefs get() = Gate.app.deviceActivationPreferences

    @After
    fun tearDown() = TestApp.reset()

    private fun fillForm(confirm: String) {
        compose.waitForText(Ui.text(R.string.device_register_submit))
        compose.type(Ui.text(R.string.device_label), "Ward 3")
        compose.type(Ui.text(R.string.device_admin_username), "boss")
        compose.type(Ui.text(R.string.device_admin_password), "s3cret")
        compose.type(Ui.text(R.string.device_admin_password_confirm), confirm)
        compose.click(Ui.text(R.string.device_register_submit))
    }

    @Test
    fun newDeviceRegistersAndWaitsAsPending() {
        // Read (and so made) before the app needs it, which it then reuses.
        val id = runBlocking { prefs.getOrCreateDeviceId() }
        Ui.launch()
        fillForm("s3cret")
        compose.waitForText(Ui.text(R.string.device_status_value, "pending"))
        compose.waitForText(Ui.text(R.string.device_id_value, id))
        compose.waitForText(Ui.text(R.string.device_label_value, "Ward 3"))
        compose.waitForText(Ui.text(R.string.device_admin_value, "boss"))
        val stored = JSONObject(File(Stub.data, "registry/$id.json").readText())
        assertEquals(listOf("pending", "Ward 3", "boss"), listOf(stored["status"], stored["device_label"], stored["admin_username"]))
        runBlocking {
            assertEquals(DeviceActivationStatus.PENDING, prefs.getActivationStatus())
            assertEquals(stored["api_token"], prefs.getApiToken())
            assertEquals("s3cret", prefs.getPendingAdminPassword())
        }
    }

    @Test
    fun mismatchedPasswordIsRefusedOnTheForm() {
        Ui.launch()
        fillForm("other")
        compose.waitForText(Ui.text(R.string.device_register_error_mismatch))
        runBlocking { assertEquals(DeviceActivationStatus.UNREGISTERED, prefs.getActivationStatus()) }
    }

    @Test
    fun rejectedDeviceCanRegisterAgain() {
        runBlocking { prefs.setActivationStatus(DeviceActivationStatus.REJECTED) }
        Ui.launch()
        compose.waitForText(Ui.text(R.string.device_rejected_subtitle))
        compose.click(Ui.text(R.string.device_register_again))
        compose.waitForText(Ui.text(R.string.device_register_submit))
        runBlocking { assertEquals(DeviceActivationStatus.UNREGISTERED, prefs.getActivationStatus()) }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start()
    }
}
