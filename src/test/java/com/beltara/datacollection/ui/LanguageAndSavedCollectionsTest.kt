/*
 * Drives the Compose UI under Robolectric: first the login screen's language switch, then the
 * saved-collections list after a collector has saved two patients, one labelled CHD and one not.
 * The list test checks that the text search and the CHD category filter each narrow the rows. Used
 * together they can leave nothing, and the list then shows its empty message.
 */
package com.beltara.datacollection.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.beltara.datacollection.Collector
import com.beltara.datacollection.Gate
import com.beltara.datacollection.R
import com.beltara.datacollection.TestApp
import com.beltara.datacollection.Ui
import com.beltara.datacollection.click
import com.beltara.datacollection.followAppLocale
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageAndSavedCollectionsTest {
    @get:Rule
    val compose = Ui.rule()

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun loginScreenSwitchesToIndonesianAndBack() {
        Gate.approve("sari" to StetoRepository.ROLE_COLLECTOR)
        val scenario = Ui.launch()
        compose.waitForText("Infant heart-sound collection")
        compose.click("Bahasa Indonesia")
        // Waits for the scenario to take on the Indonesian locale before the translated headline
        // is looked for.
        compose.followAppLocale(scenario, "id")
        compose.waitForText("Pengumpulan suara jantung bayi")
        compose.click("English")
        compose.followAppLocale(scenario, "en")
        compose.waitForText("Infant heart-sound collection")
    }

    @Test
    fun savedCollectionsListSearchesAndFilters() {
        val collector = Collector(compose)
        collector.logInToMainMenu()
        collector.collect("Budi", chd = true)
        // Budi is saved with CHD. Citra follows through the next-patient path and is saved without
        // it.
        compose.click(Ui.text(R.string.screening_next_patient))
        collector.fillIntake("Citra")
        collector.fillConsent()
        collector.continueToRecording()
        collector.recordAll()
        collector.labelAndSave(chd = false)
        compose.click(Ui.text(R.string.view_saved_collections))
        compose.waitForText("Budi")
        compose.waitForText("Citra")
        val search = compose.onNode(hasSetTextAction() and hasText(Ui.text(R.string.saved_search_hint)))
        // The lowercase query cit keeps Citra and drops Budi, so the search ignores case.
        search.performTextReplacement("cit")
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodes(hasText("Budi")).fetchSemanticsNodes().size)
        compose.waitForText("Citra")
        search.performTextReplacement("")
        // With the search cleared, the category picker is opened from its All entry and the
        // CHD-yes category is chosen, which leaves only Budi.
        compose.click(Ui.text(R.string.category_all))
        compose.click(Ui.text(R.string.chd_saved_yes))
        compose.waitForText("Budi")
        assertEquals(0, compose.onAllNodes(hasText("Citra")).fetchSemanticsNodes().size)
        // The category filter still applies, so a name matching no one brings up the empty-list
        // message.
        search.performTextReplacement("nobody")
        compose.waitForText(Ui.text(R.string.saved_empty))
    }
}
