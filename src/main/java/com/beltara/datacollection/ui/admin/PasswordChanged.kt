/*
 * Text-change callback that copies each new password input into the shared form state.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.runtime.MutableState

internal class PasswordChanged(
    private val newPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newPassword.value = it
    }
}
