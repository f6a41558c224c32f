/*
 * Closes the add-user dialog by clearing its visibility flag; the form fields keep their values.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.runtime.MutableState

internal class CloseAddUserDialog(
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = false
    }
}
