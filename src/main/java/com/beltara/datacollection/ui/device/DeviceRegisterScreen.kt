package com.beltara.datacollection.ui.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.BeltaRaApplication
import com.beltara.datacollection.R
import com.beltara.datacollection.data.DeviceActivationStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers this device with the registry. What the activation gate reads later is stored only
 * after the registry answered: label, admin username, the pending admin password (the admin
 * account is created from it once the device is approved), the api token and status PENDING.
 */
@Composable
fun DeviceRegisterScreen(
    app: BeltaRaApplication,
    onRegistered: () -> Unit,
) {
    val label = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<Int?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun submit() {
        error.value = when {
            label.value.isBlank() -> R.string.device_register_error_label
            username.value.isBlank() -> R.string.device_register_error_username
            password.value.isEmpty() -> R.string.device_register_error_password
            password.value != confirm.value -> R.string.device_register_error_mismatch
            else -> null
        }
        if (error.value != null) return
        busy.value = true
        scope.launch {
            val prefs = app.deviceActivationPreferences
            val result = withContext(Dispatchers.IO) {
                app.deviceRegistryClient.register(prefs.getOrCreateDeviceId(), label.value.trim(), username.value.trim())
            }
            busy.value = false
            result.onFailure { error.value = R.string.device_register_error_network }
            result.onSuccess { response ->
                prefs.setDeviceLabel(label.value)
                prefs.setRegisteredAdminUsername(username.value)
                prefs.setPendingAdminPassword(password.value)
                prefs.setApiToken(response.apiToken)
                prefs.setActivationStatus(DeviceActivationStatus.PENDING)
                onRegistered()
            }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            stringResource(R.string.device_register_title),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
        Text(stringResource(R.string.device_register_subtitle), style = MaterialTheme.typography.bodyMedium)
        listOf(
            R.string.device_label to label,
            R.string.device_admin_username to username,
            R.string.device_admin_password to password,
            R.string.device_admin_password_confirm to confirm,
        ).forEach { (labelRes, state) ->
            val secret = state === password || state === confirm
            OutlinedTextField(
                value = state.value,
                onValueChange = { state.value = it },
                label = { Text(stringResource(labelRes)) },
                singleLine = true,
                visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        error.value?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        Button(onClick = { submit() }, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(if (busy.value) R.string.device_register_submitting else R.string.device_register_submit))
        }
    }
}
