/*
 * Sets up app-wide state at launch and supplies WorkManager's configuration. onCreate builds the
 * preference stores first and applies the saved language synchronously. It then builds the
 * repositories, which take those stores. A background coroutine runs the repository's one-time
 * mock-data removal and afterwards checks the device's activation status. The heartbeat worker is
 * enqueued last, and the lateinit properties stay unset until onCreate has assigned them.
 */
package com.beltara.datacollection

import android.app.Application
import androidx.work.Configuration
import com.beltara.datacollection.data.CollectorPreferences
import com.beltara.datacollection.data.CrfPreferences
import com.beltara.datacollection.data.CrfTemplateRepository
import com.beltara.datacollection.data.DeviceActivationPreferences
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.data.LocalePreferences
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.export.DeviceRegistryClient
import com.beltara.datacollection.update.DeviceHeartbeatWorker
import com.beltara.datacollection.util.AppLocale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BeltaRaApplication : Application(), Configuration.Provider {
    /**
     * WorkManager starts on demand with this configuration, so the heartbeat can be enqueued from
     * onCreate also where no startup provider has run.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the scope's other work;
     * nothing here cancels the scope.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    lateinit var repository: StetoRepository
        private set
    lateinit var crfTemplateRepository: CrfTemplateRepository
        private set
    lateinit var localePreferences: LocalePreferences
        private set
    lateinit var collectorPreferences: CollectorPreferences
        private set
    lateinit var deviceActivationPreferences: DeviceActivationPreferences
        private set
    lateinit var crfPreferences: CrfPreferences
        private set

    val deviceRegistryClient = DeviceRegistryClient()

    override fun onCreate() {
        super.onCreate()
        localePreferences = LocalePreferences(this)
        collectorPreferences = CollectorPreferences(this)
        deviceActivationPreferences = DeviceActivationPreferences(this)
        crfPreferences = CrfPreferences(this)
        // Blocks the main thread until the stored tag is read, so the locale is set before any
        // activity is created.
        runBlocking {
            val tag = LocalePreferences.normalizeTag(localePreferences.getLanguageTag())
            AppLocale.apply(tag)
        }
        repository = StetoRepository(this)
        crfTemplateRepository = CrfTemplateRepository(
            context = this,
            prefs = crfPreferences,
            deviceActivationPreferences = deviceActivationPreferences,
        )
        // Runs on the IO dispatcher, in order: the mock cleanup finishes before the activation check
        // counts users.
        applicationScope.launch {
            repository.removeMockDataOnce()
            migrateLegacyActivationIfNeeded()
        }
        DeviceHeartbeatWorker.enqueue(this)
    }

    private suspend fun migrateLegacyActivationIfNeeded() {
        // Only an UNREGISTERED device is changed; any other status is left as it is.
        if (deviceActivationPreferences.getActivationStatus() != DeviceActivationStatus.UNREGISTERED) return
        // Existing users mark a device already in use: 3 users set APPROVED, while 0 leave it
        // UNREGISTERED.
        if (repository.userCount() > 0) {
            deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.APPROVED)
        }
    }
}
