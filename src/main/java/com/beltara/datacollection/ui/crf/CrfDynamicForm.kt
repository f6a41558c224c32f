/*
 * Renders one page of a form schema as a stateless Compose screen: a progress bar and page
 * counter, the page's questions, then a stack of action buttons. Page position, answers and the
 * busy flag all come from the caller, and every edit or button press is handed back through the
 * callbacks. While busy is true, all inputs and buttons are disabled.
 */
package com.beltara.datacollection.ui.crf

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.data.crf.CrfSchema
import com.beltara.datacollection.data.crf.CrfSchemaLogic

@Composable
fun CrfDynamicForm(
    schema: CrfSchema,
    answers: Map<String, Any?>,
    pageIndex: Int,
    busy: Boolean,
    offlineHint: Boolean,
    onAnswerChange: (String, Any?) -> Unit,
    onBackPage: () -> Unit,
    onNextOrSubmit: () -> Unit,
    onSaveDraft: () -> Unit,
    onSkip: () -> Unit,
    onPickOtherTemplate: () -> Unit,
) {
    // getOrNull yields null for an out-of-range pageIndex, so the title and questions are skipped
    // rather than throwing, while the buttons still render.
    val page = schema.pages.getOrNull(pageIndex)
    val total = schema.pages.size
    // For example, pageIndex 1 of 4 pages gives 2/4 = 0.5; the guard avoids dividing by zero when
    // the schema has no pages.
    val progress = if (total <= 0) 0f else (pageIndex + 1).toFloat() / total.toFloat()
    // With no pages, lastIndex is -1, so any pageIndex counts as the last page and the main button
    // reads as submit.
    val lastPage = pageIndex >= schema.pages.lastIndex

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            stringResource(R.string.crf_page_progress, pageIndex + 1, total),
            style = MaterialTheme.typography.labelMedium,
        )
        if (offlineHint) {
            Text(
                stringResource(R.string.crf_offline_cached),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        if (page != null) {
            Text(page.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Each answer is looked up by question id, so a question with no stored answer
            // receives null.
            page.questions.forEach { q ->
                CrfQuestionField(
                    question = q,
                    value = answers[q.id],
                    onChange = { onAnswerChange(q.id, it) },
                    enabled = !busy,
                )
            }
        }
        FilledTonalButton(
            onClick = onPickOtherTemplate,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) { Text(stringResource(R.string.crf_new_pick_other)) }
        FilledTonalButton(
            onClick = onSkip,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) { Text(stringResource(R.string.crf_collect_skip)) }
        // Back is disabled on the first page as well as while busy.
        val canGoBack = !busy && pageIndex > 0
        FilledTonalButton(
            onClick = onBackPage,
            modifier = Modifier.fillMaxWidth(),
            enabled = canGoBack,
        ) { Text(stringResource(R.string.cd_back)) }
        FilledTonalButton(
            onClick = onSaveDraft,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) { Text(stringResource(R.string.crf_save_draft)) }
        // The same callback fires whether the label reads next or submit, so the caller decides
        // which action to take.
        Button(
            onClick = onNextOrSubmit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) {
            // Branching logic may end the form early, so "next" is shown only if another page follows.
            val canAdvance = !lastPage && CrfSchemaLogic.nextPageIndex(schema, pageIndex, answers) != pageIndex
            Text(if (canAdvance) stringResource(R.string.crf_next) else stringResource(R.string.crf_submit))
        }
    }
}
