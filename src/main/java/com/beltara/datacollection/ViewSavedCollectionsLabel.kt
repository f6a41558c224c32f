/*
 * Supplies a row-scoped composable lambda displaying the view_saved_collections string as Text.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The same shared instance is reused wherever this label is placed.
 */
internal val ViewSavedCollectionsLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.view_saved_collections),
        )
    }
