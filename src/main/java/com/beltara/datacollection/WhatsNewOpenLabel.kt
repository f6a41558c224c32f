/*
 * Holds one shared row-scoped composable lambda that renders the whats_new_open string resource as
 * default-styled Text.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The RowScope receiver matches the type of Material 3 Button content slots.
 */
internal val WhatsNewOpenLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.whats_new_open),
        )
    }
