/*
 * Draws the start button's label by filling the start_letter string with the current letter.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class StartButtonLabel(
    private val currentLetter: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = stringResource(R.string.start_letter, currentLetter))
    }
}
