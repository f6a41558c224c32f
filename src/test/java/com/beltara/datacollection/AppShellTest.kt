/*
 * Drives MainActivity under Robolectric to check which screen the app opens on and where each role
 * lands after logging in. Gate.approve stores the activation status and users first, and only then
 * does Ui.launch start the activity, so that order matters. Screens appear asynchronously, so each
 * step waits for a localized string before asserting anything. TestApp.reset runs after each test
 * to close launched activities and drop singletons, so no state carries into the next test.
 */
package com.beltara.datacollection

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.beltara.datacollection.data.StetoRepository
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * The empty rule launches nothing itself; each test starts the activity through Ui.launch, and
     * the rule then finds the Compose content of that activity.
     */
    @get:Rule
    val compose = Ui.rule()

    @After
    fun tearDown() = TestApp.reset()

    private fun text(id: Int, vararg args: Any) = Ui.text(id, *args)

    private fun launch() = Ui.launch()

    /**
     * The default password "pw-" + name is the one Gate.approve stores for every user.
     */
    private fun logIn(name: String, password: String = "pw-$name") = compose.logIn(name, password)

    private fun waitForText(value: String) = compose.waitForText(value)

    @Test
    fun newDeviceOpensOnDeviceRegister() {
        launch()
        // Nothing calls Gate.approve here, so the device is not APPROVED and the register screen
        // shows.
        waitForText(text(R.string.device_register_submit))
        compose.onNodeWithText(text(R.string.device_register_subtitle)).assertIsDisplayed()
    }

    @Test
    fun approvedDeviceOpensOnLogin() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN)
        launch()
        waitForText(text(R.string.login_headline))
    }

    @Test
    fun eachRoleLogsInToItsOwnHome() {
        Gate.approve(
            "boss" to StetoRepository.ROLE_ADMIN,
            "sari" to StetoRepository.ROLE_COLLECTOR,
            "rini" to StetoRepository.ROLE_RESEARCHER,
        )
        launch()
        waitForText(text(R.string.login_headline))
        logIn("boss")
        waitForText(text(R.string.admin_intro))
        // Logging out returns to the login screen, and the next user signs in only after that
        // screen is back.
        compose.click(text(R.string.log_out))
        waitForText(text(R.string.login_headline))
        logIn("sari")
        waitForText(text(R.string.signed_in_as, "sari"))
        compose.click(text(R.string.log_out))
        waitForText(text(R.string.login_headline))
        logIn("rini")
        waitForText(text(R.string.researcher_home_intro))
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheError() {
        Gate.approve("sari" to StetoRepository.ROLE_COLLECTOR)
        launch()
        waitForText(text(R.string.login_headline))
        // "nope" differs from the stored "pw-sari", so the login is refused.
        logIn("sari", "nope")
        waitForText(text(R.string.login_error))
        compose.onNodeWithText(text(R.string.login_headline)).assertIsDisplayed()
    }

    @Test
    fun userStaysLoggedInWhenTheActivityIsRecreated() {
        Gate.approve("sari" to StetoRepository.ROLE_COLLECTOR)
        val scenario = launch()
        waitForText(text(R.string.login_headline))
        logIn("sari")
        waitForText(text(R.string.signed_in_as, "sari"))
        // Recreating the activity must keep the session: the same "signed in as" text has to come
        // back without a new login.
        scenario.recreate()
        waitForText(text(R.string.signed_in_as, "sari"))
    }
}
