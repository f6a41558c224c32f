/*
 * Draws the continue button's label by filling the continue_to_letter string with the next letter.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ContinueButtonLabel(
    private val nextLetter: String?,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text =
                stringResource(
                    R.string.continue_to_letter,
                    nextLetter.orEmpty(),
                ),
        )
    }
}
