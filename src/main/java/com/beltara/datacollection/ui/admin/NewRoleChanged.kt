/*
 * A callable that writes each string it receives into the held mutable state, replacing the
 * previous value.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.runtime.MutableState

internal class NewRoleChanged(
    private val newRole: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newRole.value = it
    }
}
