package com.beltara.datacollection

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.content.FileProvider
import com.beltara.datacollection.data.local.BeltaRaDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The database, DataStore and FileProvider singletons outlive a Robolectric test (their classes stay loaded in
 * the sandbox, holding the last test's files and values), so every test class forgets them after
 * each test.
 */
object TestApp {
    private val dataStoreFiles = listOf("CollectorPreferences", "CrfPreferences", "DeviceActivationPreferences", "LocalePreferences")

    fun reset() {
        Ui.launched.forEach { runCatching { it.close() } }
        Ui.launched.clear()
        ArchTaskExecutor.getInstance().setDelegate(null)
        ShadowAudioRecord.clearSource()
        // FileProvider keeps each authority's roots, which name the last test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The start-up job BeltaRaApplication launched may still be opening the database; closing it
        // under the job deadlocks Room, so the job finishes first.
        runBlocking { Gate.app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() } }
        val db = BeltaRaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (db.get(null) as BeltaRaDatabase?)?.close()
        db.set(null, null)
        for (file in dataStoreFiles) {
            val kt = Class.forName("com.beltara.datacollection.data.${file}Kt")
            for (field in kt.declaredFields.filter { it.name.endsWith("\$delegate") }) {
                field.isAccessible = true
                val delegate = field.get(null)
                delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
            }
        }
    }
}
