/*
 * Options for navigating to Login: they pop every entry above Login, and Login itself, before the
 * new one is pushed.
 */
package com.beltara.datacollection

import androidx.navigation.NavOptionsBuilder

internal object NavigateToLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo("Login") {
            PopUpToLoginInclusive(this)
        }
    }
}
