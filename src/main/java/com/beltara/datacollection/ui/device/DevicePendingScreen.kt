/*
 * Shows a waiting screen for a device whose registration awaits a decision, and polls a registry
 * until one arrives. On entry, a launched effect fills the card from stored preferences, then
 * calls pollOnce every 15 seconds while the screen stays composed; the refresh button runs the
 * same poll on demand. Each poll reads the stored id, label, admin username and token on the IO
 * dispatcher, asks the registry client for a status, and keeps any token and admin username it
 * returns. An approved status leads to activateIfApproved, and onApproved is called only if
 * activation succeeds; a rejected status calls onRejected. DeviceRejectedScreen is the separate
 * screen that offers registering again.
 */
package com.beltara.datacollection.ui.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.beltara.datacollection.R
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.data.DeviceActivationStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun DevicePendingScreen(
    app: BeltaRaApplication,
    onApproved: () -> Unit,
    onRejected: () -> Unit,
) {
    // These holders are remembered across recomposition and start empty, so the card shows a dash
    // until preferences are read.
    var deviceId = remember { mutableStateOf("") }
    var label = remember { mutableStateOf("") }
    var adminUsername = remember { mutableStateOf("") }
    // Starts at "pending" and then holds the server's raw status string as sent, not the stored
    // enum.
    var statusText = remember { mutableStateOf("pending") }
    var error = remember { mutableStateOf<String?>(null) }
    var checking = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Both strings are resolved here because stringResource is composable and cannot be called
    // from inside pollOnce's coroutine.
    val errNetwork = stringResource(R.string.device_pending_error_network)
    val errActivate = stringResource(R.string.device_pending_error_activate)

    // Returns the server status, or "pending" when the call failed; the callers here ignore the
    // return value.
    suspend fun pollOnce(): String {
        checking.value = true
        error.value = null
        // The preference reads and the registry call run on the IO dispatcher; the resulting
        // Result is handled back in the caller's context.
        val result =
            withContext(Dispatchers.IO) {
                val id = app.deviceActivationPreferences.getOrCreateDeviceId()
                deviceId.value = id
                label.value = app.deviceActivationPreferences.getDeviceLabel()
                adminUsername.value = app.deviceActivationPreferences.getRegisteredAdminUsername()
                app.deviceRegistryClient.status(id, app.deviceActivationPreferences.getApiToken())
            }
        // On failure, the status text and the stored activation status keep their previous values,
        // and only the error message changes.
        result.onFailure { error.value = errNetwork }
        result.onSuccess { response ->
            statusText.value = response.status
            // A token in the answer is kept for the heartbeat and the FCM registration.
            if (response.apiToken.isNotBlank()) app.deviceActivationPreferences.setApiToken(response.apiToken)
            // A blank username in the answer leaves the stored one unchanged.
            if (response.adminUsername.isNotBlank()) {
                adminUsername.value = response.adminUsername
                app.deviceActivationPreferences.setRegisteredAdminUsername(response.adminUsername)
            }
            // The check ignores case, so "Approved" also counts as approved.
            if (response.status.equals("approved", ignoreCase = true)) {
                // The status passed in is already known to be approved, so this call goes straight
                // to the credential check and activation.
                if (activateIfApproved(app, response.status, error, errActivate)) {
                    onApproved()
                }
            } else if (response.status.equals("rejected", ignoreCase = true)) {
                app.deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.REJECTED)
                onRejected()
            } else {
                app.deviceActivationPreferences.setActivationStatus(DeviceActivationStatus.PENDING)
            }
        }
        // Reset only after the result is handled, so the button cannot start a second activation
        // while one is still running.
        checking.value = false
        // For example, a failed call yields null from getOrNull, so "pending" is returned.
        return result.getOrNull()?.status ?: "pending"
    }

    // The Unit key starts this effect once per entry into composition, and the loop runs until the
    // effect is cancelled.
    LaunchedEffect(Unit) {
        // These reads run on the effect's own dispatcher, so the card is filled before the first
        // poll finishes.
        deviceId.value = app.deviceActivationPreferences.getOrCreateDeviceId()
        label.value = app.deviceActivationPreferences.getDeviceLabel()
        adminUsername.value = app.deviceActivationPreferences.getRegisteredAdminUsername()
        while (true) {
            pollOnce()
            // The wait starts after each poll completes, so polls are 15 seconds plus the poll's
            // own duration apart.
            delay(15_000L)
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            stringResource(R.string.device_pending_title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
        Text(
            stringResource(R.string.device_pending_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    stringResource(
                        R.string.device_label_value,
                        label.value.ifBlank { "—" },
                    ),
                )
                Text(
                    stringResource(
                        R.string.device_id_value,
                        deviceId.value.ifBlank { "—" },
                    ),
                )
                Text(
                    stringResource(
                        R.string.device_admin_value,
                        adminUsername.value.ifBlank { "—" },
                    ),
                )
                Text(stringResource(R.string.device_status_value, statusText.value))
                // Disabled while checking is true; pollOnce sets it at the start and clears it at
                // the end.
                Button(
                    onClick = {
                        scope.launch {
                            pollOnce()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !checking.value,
                ) {
                    Text(
                        if (checking.value) {
                            stringResource(R.string.device_pending_checking)
                        } else {
                            stringResource(R.string.device_pending_refresh)
                        },
                    )
                }
                // Shown only while non-null, and each poll clears it when it starts.
                error.value?.let { msg ->
                    Text(
                        msg,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Returns true only when the admin account was activated, the pending password cleared and
 * APPROVED stored.
 */
private suspend fun activateIfApproved(
    app: BeltaRaApplication,
    status: String,
    error: MutableState<String?>,
    errActivate: String,
): Boolean {
    val prefs = app.deviceActivationPreferences
    // A non-approved status is stored as REJECTED for "rejected" and as PENDING for anything else,
    // and activation is skipped.
    if (!status.equals("approved", ignoreCase = true)) {
        prefs.setActivationStatus(
            when (status.lowercase()) {
                "rejected" -> DeviceActivationStatus.REJECTED
                "pending" -> DeviceActivationStatus.PENDING
                else -> DeviceActivationStatus.PENDING
            },
        )
        return false
    }
    val username = prefs.getRegisteredAdminUsername()
    val password = prefs.getPendingAdminPassword()
    // A blank username or a null or empty pending password reports the error without calling the
    // repository.
    if (username.isBlank() || password.isNullOrEmpty()) {
        error.value = errActivate
        return false
    }
    val activated = withContext(Dispatchers.IO) {
        // The password is cleared and APPROVED is stored only after activateRegisteredAdmin
        // returns, so if it throws, the password is kept for the next attempt.
        runCatching {
            app.repository.activateRegisteredAdmin(username, password)
            prefs.setPendingAdminPassword(null)
            prefs.setActivationStatus(DeviceActivationStatus.APPROVED)
        }
    }
    // A failed activation is shown like missing credentials, and the next poll tries again.
    if (activated.isFailure) error.value = errActivate
    return activated.isSuccess
}

/**
 * A static screen with no state of its own; its button only forwards to onRegisterAgain.
 */
@Composable
fun DeviceRejectedScreen(onRegisterAgain: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(
            stringResource(R.string.device_rejected_title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.error,
            fontWeight = FontWeight.Bold,
        )
        Text(
            stringResource(R.string.device_rejected_subtitle),
            style = MaterialTheme.typography.bodyMedium,
        )
        FilledTonalButton(
            onClick = onRegisterAgain,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.device_register_again)) }
    }
}
