/*
 * Tests the CRF forms against a stub server whose templates and saved instances are plain JSON
 * files under Stub.data. Before each test a second published template, follow-up-v1, is written
 * next to the stub's infant-chd-v1. After each test, everything except those templates is deleted
 * again. The tests cover the admin's device default, a collector filling a branching form over its
 * pages, an offline submission held until the admin home sends it, and the prompt offering a newly
 * published template from the main menu or from the form.
 */
package com.beltara.datacollection.ui.crf

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.beltara.datacollection.Collector
import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.Stub
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.click
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.logIn
import com.beltara.datacollection.type
import com.beltara.datacollection.waitForText
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** CRF templates from the stub CRF server: the device default, the collector's form, the prompt. */
@RunWith(RobolectricTestRunner::class)
class CrfFormsTest {
    @get:Rule
    val compose = Ui.rule()
    private val collector = Collector(compose)
    /**
     * A getter, so the folder is looked up from Stub.data on each use.
     */
    private val templates get() = File(Stub.data, "crf/templates")

    @Before
    fun secondTemplate() = publish("follow-up-v1", "Follow-up visit")

    @After
    fun tearDown() {
        TestApp.reset()
        // Removes every CRF folder except templates, so instances and device defaults from one
        // test never reach the next.
        File(Stub.data, "crf").listFiles()?.forEach { if (it.name != "templates") it.deleteRecursively() }
        // Keeps only infant-chd-v1, dropping follow-up-v1 and any template a test published; the
        // @Before method writes follow-up-v1 back.
        templates.listFiles()?.filter { it.name != "infant-chd-v1.json" }?.forEach { it.delete() }
    }

    /**
     * A one-page template whose single short_text question, note, is labelled Note.
     */
    private fun publish(id: String, title: String) = File(templates, "$id.json").writeText(
        """{"id":"$id","title":"$title","status":"PUBLISHED","version":1,"updatedAtMs":1,
           "schema":{"pages":[{"id":"p1","title":"Visit","questions":[{"id":"note","type":"short_text","label":"Note"}]}]}}""",
    )

    private fun instances() = File(Stub.data, "crf/instances").listFiles().orEmpty().filter { it.name.endsWith(".json") }.map { JSONObject(it.readText()) }

    /**
     * Waits up to ten seconds for at least count instance files, since each draft save and each
     * submission adds one.
     */
    private fun waitForInstances(count: Int) = compose.waitUntil(10_000) { instances().size >= count }

    @Test
    fun adminPicksTheDeviceDefaultTemplate() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN)
        Ui.launch()
        compose.waitForText(Ui.text(R.string.login_headline))
        compose.logIn("boss")
        compose.waitForText(Ui.text(R.string.admin_intro))
        compose.click(Ui.text(R.string.crf_admin_default_card))
        compose.waitForText("Follow-up visit")
        compose.click("Follow-up visit")
        compose.waitForText(Ui.text(R.string.admin_intro))
        val deviceId = runBlocking { Gate.app.deviceActivationPreferences.getOrCreateDeviceId() }
        // The stub keeps the chosen default in a text file named after the device id.
        assertEquals("follow-up-v1", File(Stub.data, "crf/device_defaults/$deviceId.txt").readText())
    }

    @Test
    fun collectorFillsTheFormOverItsPagesWithTheBranchAndSubmits() {
        collector.logInToMainMenu()
        collector.collect("Budi")
        compose.click(Ui.text(R.string.crf_fill_button))
        compose.waitForText("Infant CHD screening", 10_000)
        // The child's name comes from the patient, as the template's source says.
        compose.waitForText("Budi")
        compose.click("Vaginal")
        // No answers the mother-smoking question, the one the cached template's branch tests.
        compose.click(Ui.text(R.string.crf_no))
        // Not smoking jumps past the smoking page: the form ends here.
        compose.onNode(hasClickAction() and hasText(Ui.text(R.string.crf_submit))).performScrollTo()
        // Switching to Yes brings back the smoking page and the Next button that leads to it.
        compose.click(Ui.text(R.string.crf_yes))
        compose.click(Ui.text(R.string.crf_next))
        compose.waitForText("Cigarettes per day")
        compose.onNode(hasSetTextAction() and hasText("Cigarettes per day")).performScrollTo().performTextInput("5")
        compose.click(Ui.text(R.string.crf_save_draft))
        waitForInstances(1)
        // Submitting after a draft adds a second instance file, and only that one has the status
        // SUBMITTED.
        compose.click(Ui.text(R.string.crf_submit))
        waitForInstances(2)
        val submitted = instances().single { it.getString("status") == "SUBMITTED" }
        val answers = submitted.getJSONObject("answers")
        assertEquals(listOf("Budi", "Vaginal", true), listOf(answers["child_name"], answers["delivery"], answers["mother_smoking"]))
        // The count may come back as the JSON number 5.0, so a trailing .0 is dropped before
        // comparing.
        assertEquals("5", answers.get("cigarettes_per_day").toString().removeSuffix(".0"))
        assertEquals(100.0, submitted.getDouble("completeness"), 0.0)
    }

    @Test
    fun offlineFormOpensFromTheCacheAndIsSentWhenTheAdminHomeFlushes() {
        Gate.approve("boss" to StetoRepository.ROLE_ADMIN)
        collector.logInToMainMenu()
        // Waits for the first template sync, so the form can still open from the cache once the
        // stub stops.
        compose.waitUntil(10_000) { runBlocking { Gate.app.crfPreferences.getLastSyncAtMs() } > 0 }
        Stub.stop()
        try {
            collector.collect("Budi")
            compose.click(Ui.text(R.string.crf_fill_button))
            compose.waitForText(Ui.text(R.string.crf_offline_cached), 10_000)
            compose.waitForText("Mother smokes")
            compose.click(Ui.text(R.string.crf_no))
            compose.click(Ui.text(R.string.crf_submit))
            compose.waitForText(Ui.text(R.string.thank_you_body))
        } finally {
            // Restarted even if a step fails, so later tests still find the stub.
            Stub.restart()
        }
        // While the stub was stopped, nothing reached it.
        assertEquals(0, instances().size)
        compose.click(Ui.text(R.string.end_session))
        compose.click(Ui.text(R.string.return_main_menu))
        compose.click(Ui.text(R.string.log_out))
        compose.logIn("boss")
        // Logging in as the admin brings up the admin home, which sends the held instance.
        waitForInstances(1)
        assertEquals("SUBMITTED", instances().single().getString("status"))
    }

    @Test
    fun newlyPublishedTemplateIsOfferedByTheMainMenu() {
        collector.logInToMainMenu()
        // Waits for the first sync, so that third-v1, published after it, is new to the app.
        compose.waitUntil(10_000) { runBlocking { Gate.app.crfPreferences.getLastSyncAtMs() } > 0 }
        publish("third-v1", "Third form")
        // Thirty minutes on: the next visit of the main menu syncs again.
        runBlocking { Gate.app.crfPreferences.setLastSyncAtMs(0) }
        compose.click(Ui.text(R.string.settings))
        compose.waitForText(Ui.text(R.string.audio_settings))
        // Leaving settings through the back button visits the main menu again, which runs that
        // sync.
        compose.onNodeWithContentDescription(Ui.text(R.string.cd_back)).performClick()
        compose.waitForText(Ui.text(R.string.crf_new_available_body, "Third form"), 10_000)
        compose.click(Ui.text(R.string.crf_new_use_yes))
        // Accepting makes third-v1 the active template for sari.
        compose.waitUntil(5_000) { runBlocking { Gate.app.crfTemplateRepository.resolveActiveTemplateId(userId()) } == "third-v1" }
    }

    @Test
    fun newTemplateTakenOnTheFormIsFilledAndSentUnderIt() {
        collector.logInToMainMenu()
        compose.waitUntil(10_000) { runBlocking { Gate.app.crfPreferences.getLastSyncAtMs() } > 0 }
        publish("third-v1", "Third form")
        collector.collect("Budi")
        compose.click(Ui.text(R.string.crf_fill_button))
        // Here the prompt comes from the form's own screen.
        compose.waitForText(Ui.text(R.string.crf_new_available_body, "Third form"), 10_000)
        compose.click(Ui.text(R.string.crf_new_use_yes))
        compose.waitForText("Note")
        compose.type("Note", "seen")
        compose.click(Ui.text(R.string.crf_submit))
        waitForInstances(1)
        // Only the new form's own answer: nothing of the first form's instance goes with it.
        val sent = instances().single()
        assertEquals("third-v1", sent.getString("template_id"))
        assertEquals("{\"note\":\"seen\"}", sent.getJSONObject("answers").toString())
    }

    /**
     * sari's user id, in the form resolveActiveTemplateId takes.
     */
    private fun userId() = runBlocking { Gate.app.repository.getUserByUsername("sari")!!.id }

    companion object {
        @BeforeClass @JvmStatic
        fun startStub() = Stub.start()
    }
}
