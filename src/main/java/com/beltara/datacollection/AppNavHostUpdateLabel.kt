/*
 * Picks the update button's label from the shared flag. Reading its value here makes the label
 * recompose whenever the download starts or ends.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

@Composable
fun RowScope.AppNavHostUpdateLabel(updateDownloading: MutableState<Boolean>) {
    Text(
        if (updateDownloading.value) {
            stringResource(R.string.update_downloading)
        } else {
            stringResource(R.string.update_download)
        }
    )
}
