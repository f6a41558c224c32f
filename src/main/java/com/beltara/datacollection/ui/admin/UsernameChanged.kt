/*
 * Text-change callback that copies each new username input into the shared form state.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.runtime.MutableState

internal class UsernameChanged(
    private val newUsername: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newUsername.value = it
    }
}
