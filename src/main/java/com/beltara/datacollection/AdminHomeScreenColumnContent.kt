/*
 * Lays out the admin home screen as five full-width buttons in one padded column. Each label comes
 * from string resources, and each click goes to the matching callback from the caller. The
 * composable holds no state and does no navigation itself, so the caller decides what every press
 * does.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Because it extends ColumnScope, it can only be called inside a Column's content. It still wraps
 * its buttons in an inner Column, so the 16 dp padding and spacing apply within the parent.
 */
@Composable
fun ColumnScope.AdminHomeScreenColumnContent(
    onUsers: () -> Unit,
    onDatabase: () -> Unit,
    onCrfDefault: () -> Unit,
    onFiles: () -> Unit,
    onWhatsNew: () -> Unit,
) {
    // The 10 dp gap falls between neighbouring buttons only, not before the first or after the
    // last.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Button(
            onClick = onUsers,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.admin_users))
        }
        Button(
            onClick = onDatabase,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.recording_database))
        }
        Button(
            onClick = onCrfDefault,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.crf_admin_default_card))
        }
        Button(
            onClick = onFiles,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.admin_files))
        }
        Button(
            onClick = onWhatsNew,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.whats_new_open))
        }
    }
}
