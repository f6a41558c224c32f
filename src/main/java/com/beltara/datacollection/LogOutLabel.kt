/*
 * Defines a stored row-scoped composable lambda showing the log_out string as Text with default
 * style.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Stored once at top level, so callers pass the same instance on every recomposition.
 */
internal val LogOutLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.log_out),
        )
    }
