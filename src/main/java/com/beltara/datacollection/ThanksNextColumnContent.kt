/*
 * Renders a padded column of text confirming a save: a fixed thank-you message, then a summary,
 * then optionally a file name. The summary fills one string resource with the patient name, age
 * label and CHD text. All values arrive through the constructor as ready-made strings, and the
 * composable invoke only places them into resources.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Card body of the thank-you screen; the file name line is shown only when one is set.
internal class ThanksNextColumnContent(
    private val patientName: String,
    private val ageLabel: String,
    private val chdText: String,
    private val fileName: String,
) {

    @Composable
    operator fun invoke(
        elevatedCardScope: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every line uses onPrimaryContainer, the Material 3 color role meant for content
            // drawn on a primaryContainer surface.
            Text(
                text = stringResource(R.string.thank_you_body),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The three arguments fill the saved_summary format positionally, so its placeholders
            // must expect name, age label and CHD text in that order.
            Text(
                text = stringResource(R.string.saved_summary, patientName, ageLabel, chdText),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // isNotBlank also hides the line for whitespace-only names; for example, a fileName of
            // three spaces shows no file line.
            if (fileName.isNotBlank()) {
                Text(
                    text = stringResource(R.string.saved_file_name, fileName),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
