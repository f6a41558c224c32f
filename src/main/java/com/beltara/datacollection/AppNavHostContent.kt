/*
 * Builds the app's navigation graph and holds, above it, the state that several routes share: the
 * signed-in user, the collection draft, the signature strokes and size, the temporary recording
 * path and the save flags. The first effect reads the activation status and the stored session,
 * then sets the start route. Until that is done, only the update dialog can appear. Route objects
 * receive these MutableStates and read or write them directly. resetCollection and clearSession
 * are the shared ways to reset them. After the graph exists, a route remembered across a language
 * change is opened once.
 */
package com.beltara.datacollection

import android.media.AudioManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.data.DeviceActivationStatus
import com.beltara.datacollection.data.LocalePreferences
import com.beltara.datacollection.update.AppUpdateLogic
import com.beltara.datacollection.update.AppUpdateManifest
import com.beltara.datacollection.data.UserAccess
import com.beltara.datacollection.ui.admin.CrfPickerMode
import com.beltara.datacollection.ui.admin.CrfTemplatePickerScreen
import com.beltara.datacollection.ui.collection.CollectorCrfScreen
import com.beltara.datacollection.ui.device.DeviceRegisterScreen
import com.beltara.datacollection.data.local.entity.UserEntity
import com.beltara.datacollection.ui.collection.ConsentScreen
import com.beltara.datacollection.ui.collection.signatureHasInk

import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's navigation graph and the state its routes share. The start route follows the
 * device's activation status (a device that is UNREGISTERED but has users counts as APPROVED, as
 * BeltaRaApplication decides), and it is composed only once that status, the signed-in user of
 * the stored session and the route to reopen after a language change are read.
 */
@Composable
fun AppNavHost(navController: NavHostController, audioManager: AudioManager) {
    // The cast throws if the application object is not a BeltaRaApplication.
    val app = LocalContext.current.applicationContext as BeltaRaApplication
    val repository = app.repository
    val scope = rememberCoroutineScope()
    // Null means nobody is signed in. The route guards below read this on every composition and
    // send the user away when it is null.
    val loggedInUser = remember { mutableStateOf<UserEntity?>(null) }
    // These collection states live here rather than in a route, so moving between the collection
    // steps keeps them. They are held only in memory, which is why DRAFT_ROUTES are not reopened
    // after a recreate.
    val collectionDraft = remember { mutableStateOf(CollectionDraft()) }
    val signatureStrokes = remember { mutableStateOf<List<List<Offset>>>(emptyList()) }
    val signatureSize = remember { mutableStateOf(IntSize.Zero) }
    val tempRecordingPath = remember { mutableStateOf<String?>(null) }
    // Cleared by resetCollection; it is handed only to the ChdLabel route.
    val savingCollection = remember { mutableStateOf(false) }
    // Written and read by the ChdLabel and ThanksNext routes, and cleared by resetCollection.
    val lastSavedPatientId = remember { mutableStateOf<String?>(null) }
    // This id and title are handed only to the main menu content, which decides how they are used.
    val pendingNewCrfId = remember { mutableStateOf<String?>(null) }
    val pendingNewCrfTitle = remember { mutableStateOf<String?>(null) }
    // Stays empty until the first effect picks a destination; the early return below keeps NavHost
    // from being composed with no start route.
    val startRoute = remember { mutableStateOf("") }
    val pendingRoute = remember { mutableStateOf<String?>(null) }

    // Resets every collection state to its initial value but leaves loggedInUser and the stored
    // session untouched.
    val resetCollection: () -> Unit = {
        collectionDraft.value = CollectionDraft()
        signatureStrokes.value = emptyList()
        signatureSize.value = IntSize.Zero
        tempRecordingPath.value = null
        lastSavedPatientId.value = null
        savingCollection.value = false
    }
    // Suspends because of the preference write, so callers must run it in a coroutine. Unlike
    // resetCollection, it also forgets the signed-in user, both in memory and in storage.
    val clearSession: suspend () -> Unit = {
        loggedInUser.value = null
        resetCollection()
        app.collectorPreferences.setSessionUsername(null)
    }

    // Keyed on Unit, so it runs once while AppNavHost stays in composition.
    LaunchedEffect(Unit) {
        val status = app.deviceActivationPreferences.getActivationStatus()
        // For example, UNREGISTERED with 3 stored users is approved and starts at Login.
        // UNREGISTERED with 0 users falls through to DeviceRegister.
        val approved = status == DeviceActivationStatus.APPROVED ||
            (status == DeviceActivationStatus.UNREGISTERED && repository.userCount() > 0)
        if (approved) {
            // Restores the user named by the stored session; it stays null if no name is stored or
            // no user has that name.
            loggedInUser.value = app.collectorPreferences.getSessionUsername()?.let { repository.getUserByUsername(it) }
            // Only a plain route name is reopened; one with arguments, or a collection step whose
            // draft was not kept, is not.
            pendingRoute.value = app.collectorPreferences.getPendingRoute()
                ?.takeIf { route -> Route.entries.any { it.name == route } && route !in DRAFT_ROUTES }
            // Cleared whether or not the stored route passed the filter, so a remembered route is
            // tried at most once.
            app.collectorPreferences.setPendingRoute(null)
        }
        // The approved case is checked first, so an UNREGISTERED device with users never reaches
        // the DeviceRegister branch.
        startRoute.value = when {
            approved -> "Login"
            status == DeviceActivationStatus.PENDING -> "DevicePending"
            status == DeviceActivationStatus.REJECTED -> "DeviceRejected"
            else -> "DeviceRegister"
        }
    }
    // The update check runs at start; a tap on the update notification (its open_update extra)
    // starts the activity, and so the same check.
    val context = LocalContext.current
    // True only when the context is a MainActivity whose intent has open_update set to true; any
    // other case gives false.
    val openUpdate = (context as? MainActivity)?.intent?.getBooleanExtra("open_update", false) == true
    val pendingUpdate = remember { mutableStateOf<AppUpdateManifest?>(null) }
    val updateDownloading = remember { mutableStateOf(false) }
    val updateError = remember { mutableStateOf<String?>(null) }
    val appLanguage = app.localePreferences.languageTagFlow.collectAsState(initial = LocalePreferences.TAG_ENGLISH)
    // Keyed on openUpdate, so the check runs at start and again whenever that flag changes between
    // compositions.
    LaunchedEffect(openUpdate) {
        val manifest = withContext(Dispatchers.IO) { fetchAppUpdateManifest() }
        // The long version code is cut to an Int before it is compared with the manifest's
        // versionCode.
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
        // A null manifest or one that is not newer leaves pendingUpdate unchanged, so no dialog
        // appears.
        if (manifest != null && AppUpdateLogic.isNewer(manifest.versionCode, installed)) pendingUpdate.value = manifest
        // The check time is stored even when the fetch returned no manifest.
        app.deviceActivationPreferences.setLastUpdateCheckEpochMs(System.currentTimeMillis())
    }
    // Runs inside this effect's coroutine scope, so it is cancelled when AppNavHost leaves
    // composition.
    LaunchedEffect(Unit) { FcmSyncEffect(app)(this) }
    // The dialog is composed before the start-route check, so it can show while the start route is
    // still undecided.
    pendingUpdate.value?.let { update ->
        AlertDialog(
            // A forced update can't be put off.
            onDismissRequest = if (update.forceUpdate) ({}) else AppNavHostDismissUpdateAction(pendingUpdate),
            title = { Text(update.titleFor(appLanguage.value).ifBlank { stringResource(R.string.update_available_title) }) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.update_available_body, update.versionName))
                    // The manifest's own body text for the current language is shown under the
                    // generic version line.
                    Text(update.bodyFor(appLanguage.value))
                    if (update.forceUpdate) Text(stringResource(R.string.update_force_hint))
                    // Set by the update action when a download fails; shown in the theme's error
                    // colour.
                    updateError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(
                    onClick = AppNavHostUpdateAction(scope, context, updateError, updateDownloading, update),
                    enabled = !updateDownloading.value,
                ) { AppNavHostUpdateLabel(updateDownloading) }
            },
            dismissButton = {
                if (!update.forceUpdate) {
                    TextButton(onClick = AppNavHostDismissUpdateAction(pendingUpdate)) { Text(stringResource(R.string.update_later)) }
                }
            },
        )
    }
    // Nothing below is composed until the first effect has chosen a start route.
    if (startRoute.value.isEmpty()) return

    NavHost(navController = navController, startDestination = startRoute.value) {
        composable("DeviceRegister") {
            AppScreenScaffold(title = stringResource(R.string.device_register_title), showBack = false) {
                // After registering, the device moves to the pending screen.
                DeviceRegisterScreen(app, onRegistered = {
                    navController.navigate("DevicePending", PopUpToStartRouteOptions(startRoute))
                })
            }
        }
        // The device and login routes get the app, scope and controller so they can move on to the
        // next start screen themselves.
        composable("DevicePending") { DevicePendingRoute(app, scope, navController)(this, it) }
        composable("DeviceRejected") { DeviceRejectedRoute(it, scope, navController, app) }
        composable("Login") { LoginRoute(it, repository, scope, navController, loggedInUser, app) }
        composable("MainMenu") {
            // The home content receives both reset lambdas, so starting a new collection or
            // signing out goes through the shared reset.
            CollectorHomeContent(
                loggedInUser, navController, app, pendingNewCrfId, pendingNewCrfTitle, scope, resetCollection, clearSession,
            )(this, it)
        }
        composable("Settings") { SettingsRoute(app, scope, audioManager, navController) }
        // The intake screen writes the shared draft that the consent, recording and label steps
        // then read.
        composable("PatientIntake") { RoleNavContent(loggedInUser, navController, collectionDraft)(this, it) }
        composable("Consent") {
            ConsentRouteContent(loggedInUser, collectionDraft, signatureStrokes, signatureSize, navController)(it)
        }
        composable("Recording") {
            // The recording step writes tempRecordingPath, and the later steps read it.
            RecordingRoute(loggedInUser, collectionDraft, tempRecordingPath, audioManager, app, navController)
        }
        composable("ChdLabel") {
            // The label step gets every collection state plus the repository, since it is the step
            // that saves the collection.
            with(
                ChdLabelRoute(
                    loggedInUser, navController, collectionDraft, savingCollection, scope, tempRecordingPath,
                    repository, signatureStrokes, signatureSize, lastSavedPatientId, app,
                ),
            ) { chdLabelComposable(it) }
        }
        composable("ThanksNext") {
            // Gets resetCollection so the next patient starts from an empty draft.
            ThanksNextRoute(loggedInUser, collectionDraft, tempRecordingPath, lastSavedPatientId, resetCollection, navController)
        }
        composable("SavedCollections") { SavedCollectionsRoute(loggedInUser, repository, navController) }
        composable("Goodbye") { GoodbyeRouteContent(navController, tempRecordingPath)(this, it) }
        composable("AdminHome") { AdminOrLoginContent(loggedInUser, navController, app, scope, clearSession)(this, it) }
        // These admin routes pass their content objects directly as the composable lambda instead
        // of wrapping them.
        composable("AdminUsers", content = UserManagementRouteContent(loggedInUser, navController, repository))
        composable("AdminRecordings", content = RecordingDatabaseRouteContent(loggedInUser, navController, repository))
        composable("AdminFiles", content = FileManagementRouteContent(navController, repository))
        composable("CollectorCrf/{patientId}") { entry ->
            val user = loggedInUser.value
            val patientId = entry.arguments?.getString("patientId")
            // A missing user, a missing patientId or a role without CRF rights during collection
            // all send the user to login.
            if (user == null || patientId == null || !UserAccess.canFillCrfDuringCollection(user.role)) {
                LaunchedEffect(Unit) { navigateToLogin(navController) }
            } else {
                AppScreenScaffold(title = stringResource(R.string.crf_title), onBack = PopBackStackAction(navController)) {
                    CollectorCrfScreen(
                        repository, app.crfTemplateRepository, patientId, user.id,
                        onFinished = PopBackStackAction(navController),
                        onPickOtherTemplate = { navController.navigate(crfPickerRoute("collector")) },
                    )
                }
            }
        }
        composable("CrfTemplatePicker/{mode}") { entry ->
            val user = loggedInUser.value
            // Any mode other than "admin", including a missing argument, is treated as collector
            // mode.
            val admin = entry.arguments?.getString("mode") == "admin"
            // Collector mode needs only a signed-in user, while admin mode also needs the right to
            // set the device default.
            if (user == null || (admin && !UserAccess.canSetDeviceCrfDefault(user.role))) {
                LaunchedEffect(Unit) { navigateToLogin(navController) }
            } else {
                // The picker's list is lazy, so this frame doesn't scroll.
                AppScreenScaffold(
                    title = stringResource(if (admin) R.string.crf_admin_default_card else R.string.crf_collect_title),
                    onBack = PopBackStackAction(navController),
                    scrollable = false,
                ) {
                    CrfTemplatePickerScreen(
                        app.crfTemplateRepository,
                        if (admin) CrfPickerMode.ADMIN_DEVICE_DEFAULT else CrfPickerMode.COLLECTOR_LAST_USED,
                        user.id,
                        onPicked = { navController.popBackStack() },
                    )
                }
            }
        }
        // The researcher home gets clearSession so signing out there also forgets the stored
        // session.
        composable("ResearcherHome", content = HomeRouteContent(loggedInUser, navController, app, scope, clearSession))
        composable("WhatsNew") { WhatsNewRoute(it, navController, appLanguage) }
        composable("Screening") { ScreeningRoute(loggedInUser, app, audioManager, navController) }
    }

    // A route remembered by a language change opens once, over the start route.
    LaunchedEffect(pendingRoute.value) {
        // The state is cleared before navigating, so the rerun this write triggers finds null and
        // does nothing.
        pendingRoute.value?.let { route ->
            pendingRoute.value = null
            // After a plain recreate the back stack is restored and already shows it.
            if (navController.currentDestination?.route != route) navController.navigate(route)
        }
    }
}

/** Collection steps whose draft lives only in memory, so they are not reopened after a restart. */
private val DRAFT_ROUTES = setOf("Consent", "Recording", "ChdLabel", "ThanksNext")

/**
 * Consent step of a collection. It reads and writes the shared draft and the signature state, then
 * moves on to Recording.
 */
private class ConsentRouteContent(
    private val loggedInUser: MutableState<UserEntity?>,
    private val collectionDraft: MutableState<CollectionDraft>,
    private val signatureStrokes: MutableState<List<List<Offset>>>,
    private val signatureSize: MutableState<IntSize>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // A null user also fails this exact string comparison, so it is popped back too.
        if (loggedInUser.value?.role == "COLLECTOR") {
            AppScreenScaffold(
                title = stringResource(R.string.consent),
                onBack = { navController.popBackStack() }
            ) {
                // Reading both states here makes every name, date, phone or stroke change
                // recompose the screen.
                val draft = collectionDraft.value
                val strokes = signatureStrokes.value
                // Each stroke change also recomputes hasSignature from the same strokes, so
                // the flag always matches the drawing.
                ConsentScreen(
                    draft = draft,
                    signatureStrokes = strokes,
                    onParentNameChange = DraftCaregiverNameSetter(collectionDraft),
                    onParentDobChange = { date: LocalDate ->
                        collectionDraft.value = collectionDraft.value.copy(parentDob = date)
                    },
                    onParentPhoneChange = DraftPhoneNumberSetter(collectionDraft),
                    onSignatureChange = { newStrokes: List<List<Offset>> ->
                        signatureStrokes.value = newStrokes
                        collectionDraft.value = collectionDraft.value.copy(
                            hasSignature = signatureHasInk(newStrokes)
                        )
                    },
                    onSignatureSizeChange = { size: IntSize ->
                        signatureSize.value = size
                    },
                    onContinue = { navController.navigate("Recording") },
                    onBack = { navController.popBackStack() }
                )
            }
        } else {
            // Only collectors may open the consent screen.
            LaunchedEffect(Unit) {
                // Runs once on entry and leaves the screen; the rest of the composable is skipped.
                navController.popBackStack()
            }
        }
    }
}
