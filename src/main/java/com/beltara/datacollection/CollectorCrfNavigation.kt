/*
 * When invoked as a plain function, it navigates to the collector CRF route for the last saved
 * patient.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

class CollectorCrfNavigation(
    private val navController: NavHostController,
    private val lastSavedPatientId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // It does nothing until a save has set a patient id.
        val pid = lastSavedPatientId.value ?: return
        navController.navigate(collectorCrfRoute(pid))
    }
}
