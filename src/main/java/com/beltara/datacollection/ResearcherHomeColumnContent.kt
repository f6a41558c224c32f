/*
 * Builds a padded vertical stack of three buttons, each forwarding its click to one of the lambdas
 * supplied at construction. Each button's label comes from a top-level composable slot that reads
 * a string resource. Callers invoke an instance like a composable function, passing the
 * surrounding card's ColumnScope. The callbacks are captured once in the instance and reused on
 * each recomposition.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Card body of the researcher home screen: one full-width button per action.
internal class ResearcherHomeColumnContent(
    private val onCrfDefault: () -> Unit,
    private val onDatabase: () -> Unit,
    private val onWhatsNew: () -> Unit,
) {

    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Declaration order sets on-screen order from top to bottom, and fillMaxWidth gives
            // every button the same width whatever its label length.
            Button(
                onClick = onCrfDefault,
                modifier = Modifier.fillMaxWidth(),
                content = CrfDefaultLabel,
            )
            Button(
                onClick = onDatabase,
                modifier = Modifier.fillMaxWidth(),
                content = RecordingDatabaseLabel,
            )
            Button(
                onClick = onWhatsNew,
                modifier = Modifier.fillMaxWidth(),
                content = WhatsNewOpenLabel,
            )
        }
    }
}

/** The RowScope receiver matches the type of Material 3 Button content slots. */
private val CrfDefaultLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.crf_admin_default_card),
        )
    }

/**
 * Has the same RowScope receiver type as the label above, so it can be passed straight into a
 * Button content slot.
 */
private val RecordingDatabaseLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(R.string.recording_database),
        )
    }
