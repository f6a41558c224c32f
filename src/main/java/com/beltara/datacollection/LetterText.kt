/*
 * Shows one letter as semibold text, padded 12dp horizontally and 6dp vertically.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LetterText(
    private val letter: String,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = letter,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            fontWeight = FontWeight.SemiBold,
        )
    }
}
