/*
 * Stores a row-scoped composable lambda that shows the crf_fill_button string as Text.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * With no style or color given, Text takes both from the surrounding composition locals.
 */
internal val CrfFillButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.crf_fill_button),
        )
    }
