package com.beltara.datacollection

import androidx.navigation.NavHostController

import com.beltara.datacollection.data.LocalePreferences
import com.beltara.datacollection.util.AppLocale

/** Remembers the current route, stores the chosen language and recreates the activity to apply it. */
internal suspend fun applyLanguage(
    navController: NavHostController,
    app: BeltaRaApplication,
    tag: String,
    activity: MainActivity
) {
    // Saved before recreate() discards navigation state. A null or blank route leaves any earlier
    // pending route as it was.
    val route = navController.currentBackStackEntry?.destination?.route
    if (!route.isNullOrBlank()) {
        app.collectorPreferences.setPendingRoute(route)
    }
    val normalized = LocalePreferences.normalizeTag(tag)
    app.localePreferences.setLanguageTag(normalized)
    // Applies the same normalized tag that was stored.
    AppLocale.apply(normalized)
    activity.recreate()
}
