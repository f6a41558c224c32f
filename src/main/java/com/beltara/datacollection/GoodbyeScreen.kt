package com.beltara.datacollection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

/** The end of a collection session, with the way back to the main menu. */
@Composable
fun GoodbyeScreen(onReturnToMainMenu: () -> Unit) {
    AppScreenScaffold(title = stringResource(R.string.session_ended), showBack = false) {
        Text(stringResource(R.string.session_ended_body), style = MaterialTheme.typography.bodyLarge)
        Button(onClick = onReturnToMainMenu, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.return_main_menu))
        }
    }
}

/**
 * Forgets the finished session's recording path and returns to the main menu, removing the
 * collection screens above it from the back stack.
 */
class GoodbyeScreenAction(
    private val navController: NavHostController,
    private val tempRecordingPath: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tempRecordingPath.value = null
        navController.navigate("MainMenu") {
            popUpTo("MainMenu") { inclusive = true }
        }
    }
}
