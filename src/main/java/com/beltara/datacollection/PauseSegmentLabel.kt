/*
 * Holds a row-scoped composable lambda rendering the pause_segment string as default-styled Text.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * As a top-level val, it is created once rather than on each recomposition.
 */
internal val PauseSegmentLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.pause_segment),
        )
    }
