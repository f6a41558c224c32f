package com.beltara.datacollection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.data.LocalePreferences
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.launch

/**
 * Username and password checked with [StetoRepository.authenticate]; an empty field or a wrong
 * password shows the error and stays on this screen.
 */
@Composable
fun LoginScreen(
    repository: StetoRepository,
    onLanguageSelected: (String) -> Unit,
    onLoginSuccess: (UserEntity) -> Unit,
) {
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AppScreenScaffold(title = stringResource(R.string.login_title), showBack = false) {
        Text(stringResource(R.string.login_headline), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.login_subtitle), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it; error.value = false },
            label = { Text(stringResource(R.string.username)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it; error.value = false },
            label = { Text(stringResource(R.string.password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        if (error.value) {
            Text(stringResource(R.string.login_error), color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = {
                busy.value = true
                scope.launch {
                    val user = if (username.value.isBlank() || password.value.isEmpty()) {
                        null
                    } else {
                        repository.authenticate(username.value, password.value)
                    }
                    busy.value = false
                    if (user == null) error.value = true else onLoginSuccess(user)
                }
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(if (busy.value) R.string.signing_in else R.string.sign_in))
        }
        LanguageChoice(onLanguageSelected)
    }
}

/** The app's two languages; choosing one stores it and recreates the activity in it. */
@Composable
internal fun LanguageChoice(onLanguageSelected: (String) -> Unit) {
    Text(stringResource(R.string.lang_label), style = MaterialTheme.typography.titleSmall)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { onLanguageSelected(LocalePreferences.TAG_ENGLISH) }) {
            Text(stringResource(R.string.lang_english))
        }
        OutlinedButton(onClick = { onLanguageSelected(LocalePreferences.TAG_INDONESIAN) }) {
            Text(stringResource(R.string.lang_indonesian))
        }
    }
}
