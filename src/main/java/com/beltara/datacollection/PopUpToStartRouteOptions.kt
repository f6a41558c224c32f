/*
 * Navigation option that pops the back stack up to and including the start route held when it is
 * invoked.
 */
package com.beltara.datacollection

import androidx.compose.runtime.MutableState
import androidx.navigation.NavOptionsBuilder

internal class PopUpToStartRouteOptions(
    private val startRoute: MutableState<String>
) : (NavOptionsBuilder) -> Unit {
    override operator fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(startRoute.value) { inclusive = true }
    }
}
