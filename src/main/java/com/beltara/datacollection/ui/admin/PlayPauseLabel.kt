/*
 * Holds a fixed play or pause label and draws it as Text inside a row scope.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlayPauseLabel(private val playPauseLabel: String) {
    @Composable
    fun RowScope.Content() {
        Text(playPauseLabel)
    }

}
