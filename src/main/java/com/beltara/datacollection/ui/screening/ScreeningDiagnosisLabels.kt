/*
 * Holds composable content lambdas that render the localized labels and the model-missing notice
 * used by the screening diagnosis UI. Each is stored as a val rather than declared as a function,
 * so every caller passes the same lambda instance into a slot parameter: row-scoped button content
 * for the labels, column-scoped content for the notice.
 */
package com.beltara.datacollection.ui.screening

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R

object ScreeningDiagnosisLabels {
    /** The redo button's label, on the error, review and result stages alike. */
    internal val redoLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.redo))
    }
    internal val startAnalysisLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.screening_start_analysis))
    }
    /**
     * Unlike the labels, this takes ColumnScope, and it adds 16 dp of padding and the
     * onTertiaryContainer color to suit a tertiary container surface.
     */
    internal val modelMissingText: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.screening_model_missing),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    internal val nextPatientLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.screening_next_patient))
    }
    /**
     * Play and pause are separate lambdas, so a caller picks one per state.
     */
    internal val playLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.play))
    }
    internal val pauseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pause))
    }
}
