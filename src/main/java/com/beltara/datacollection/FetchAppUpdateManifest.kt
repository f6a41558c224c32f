/*
 * Fetches the update manifest and turns any failure into null, so callers need only a null check.
 */
package com.beltara.datacollection

import com.beltara.datacollection.update.AppUpdateClient
import com.beltara.datacollection.update.AppUpdateManifest

internal suspend fun fetchAppUpdateManifest(): AppUpdateManifest? {
    return AppUpdateClient().fetchManifest().getOrNull()
}
