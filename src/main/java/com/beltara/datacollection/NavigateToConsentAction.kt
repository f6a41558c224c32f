/*
 * No-argument callback that navigates the given controller to the "Consent" route.
 */
package com.beltara.datacollection

internal class NavigateToConsentAction(val navController: androidx.navigation.NavHostController) :
    () -> Unit {
    override fun invoke() {
        navController.navigate("Consent")
    }
}
