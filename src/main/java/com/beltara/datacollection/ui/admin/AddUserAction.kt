/*
 * Checks the add-user form held in Compose state and, if it passes, inserts the user through the
 * repository on a coroutine, then closes the dialog and resets the form.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.runtime.MutableState
import com.beltara.datacollection.data.StetoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddUserAction(
    private val validationError: String,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val newUsername: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val repository: StetoRepository,
    private val newRole: MutableState<String>,
    private val addUserError: String,
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Clears any earlier message first, so a stale error does not stay visible after a retry.
        error.value = null
        // A username is required and the password needs at least 4 characters.
        if (newUsername.value.isBlank() || newPassword.value.length < 4) {
            // For example, a blank username or a 3-character password stops here and no insert is
            // launched.
            error.value = validationError
            return
        }
        scope.launch {
            // runCatching routes a failing insert to onFailure, which shows the exception message,
            // or addUserError when it has none.
            runCatching {
                repository.insertUser(newUsername.value, newPassword.value, newRole.value)
            }.onFailure { e -> error.value = e.message ?: addUserError }
                .onSuccess {
                    // On success the dialog closes and the fields reset, with the role back to
                    // COLLECTOR.
                    showAdd.value = false
                    newUsername.value = ""
                    newPassword.value = ""
                    newRole.value = "COLLECTOR"
                }
        }
    }
}
