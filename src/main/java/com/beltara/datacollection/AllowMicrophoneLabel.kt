/*
 * Provides a row-scoped composable lambda that displays the allow_microphone string as Text.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * stringResource resolves the text for the current configuration each time this composes.
 */
internal val AllowMicrophoneLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.allow_microphone),
        )
    }
