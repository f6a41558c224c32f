/*
 * Provides a column-scoped composable lambda showing the rest_card string as styled Text, the same
 * receiver type as Material 3 Card content slots.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * 16.dp pads all four sides; onSecondaryContainer is the scheme's text color for
 * secondaryContainer surfaces, and both style values follow the active MaterialTheme.
 */
internal val RestCardText: @Composable ColumnScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.rest_card),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
        )
    }
