/*
 * Returns a callback that runs the supplied reset first, then navigates to PatientIntake.
 */
package com.beltara.datacollection

import androidx.navigation.NavHostController

fun resetAndOpenPatientIntake(
    resetCollection: () -> Unit,
    navController: NavHostController
): () -> Unit = {
    resetCollection()
    navController.navigate("PatientIntake")
}
