package com.beltara.datacollection

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.app.LocaleManager
import androidx.test.core.app.ActivityScenario
import org.robolectric.RuntimeEnvironment

/** Helpers for the tests that drive the app from MainActivity. */
object Ui {
    /** Every activity a test launched, closed after the test. */
    val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun rule(): ComposeTestRule = createEmptyComposeRule()

    fun text(id: Int, vararg args: Any): String = Gate.app.getString(id, *args)

    /**
     * The test rule resumes a screen's coroutines on the thread that finished the work they waited
     * for (on a device that is the main thread), so the lifecycle's main-thread check accepts any
     * thread here. Room checks the main thread through the Looper, unaffected.
     */
    fun launch(): ActivityScenario<MainActivity> {
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            private val default = DefaultTaskExecutor()
            override fun executeOnDiskIO(runnable: Runnable) = default.executeOnDiskIO(runnable)
            override fun postToMainThread(runnable: Runnable) = default.postToMainThread(runnable)
            override fun isMainThread() = true
        })
        return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    }
}

fun ComposeTestRule.waitForText(value: String, timeoutMs: Long = 5_000) = waitUntil(timeoutMs) {
    onAllNodes(hasText(value)).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.type(label: String, value: String) {
    val node = onNode(hasSetTextAction() and hasText(label))
    runCatching { node.performScrollTo() }
    node.performTextInput(value)
}

/** Clicks the enabled clickable node with [label], scrolled into view where it sits in a scroller. */
fun ComposeTestRule.click(label: String) {
    val node = onNode(hasClickAction() and hasText(label) and isEnabled())
    waitUntil(5_000) { onAllNodes(hasClickAction() and hasText(label) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

fun ComposeTestRule.logIn(name: String, password: String = "pw-$name") {
    type(Ui.text(R.string.username), name)
    type(Ui.text(R.string.password), password)
    click(Ui.text(R.string.sign_in))
}

/**
 * Robolectric's LocaleManager keeps the per-app language the app sets but, unlike a device,
 * doesn't apply it: once the app has set [tag], apply it to the configuration as the system does
 * and recreate the activity in it.
 */
fun ComposeTestRule.followAppLocale(scenario: ActivityScenario<MainActivity>, tag: String) {
    val localeManager = Gate.app.getSystemService(LocaleManager::class.java)!!
    waitUntil(5_000) { localeManager.applicationLocales.toLanguageTags() == tag }
    RuntimeEnvironment.setQualifiers(if (tag == "id") "+in" else "+$tag")
    scenario.recreate()
}
