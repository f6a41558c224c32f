/*
 * Draws one form question as a Compose control chosen by its type, and reports edits upward
 * through a callback without holding any state of its own. The caller owns the stored value and
 * passes it back in on each recomposition, so every branch reads `value` defensively and treats a
 * value of the wrong type as empty. Many branches use the private `HelpText` and
 * `labelWithRequired` helpers for their help line and label.
 */
package com.beltara.datacollection.ui.crf

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.data.crf.CrfQuestion
import com.beltara.datacollection.data.crf.CrfQuestionType
import com.beltara.datacollection.ui.FilterDropdown

/**
 * Renders one CRF field by the question's type.
 * [value] is the current value; [onChange] is called on a change. A disabled question (source or
 * readonly) can't be edited.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CrfQuestionField(
    question: CrfQuestion,
    value: Any?,
    onChange: (Any?) -> Unit,
    enabled: Boolean = true
) {
    // A question is locked if the caller disables it, if it is marked readonly, or if its source
    // is non-blank; any one of the three is enough. Most branches check this again inside their
    // callbacks as well as passing it to `enabled`.
    val isReadOnly = !enabled || question.readonly || question.source.isNotBlank()

    // Types not listed here fall to the empty `else` branch at the end and render nothing.
    when (question.type) {
        // Section breaks and info blocks are display-only and never call `onChange`.
        CrfQuestionType.SECTION_BREAK -> {
            HorizontalDivider(modifier = Modifier.fillMaxWidth())
            if (question.label.isNotBlank()) {
                Text(
                    text = question.label,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        CrfQuestionType.INFO -> {
            Text(
                text = question.label,
                style = MaterialTheme.typography.bodyMedium
            )
            if (question.help.isNotBlank()) {
                Text(
                    text = question.help,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        CrfQuestionType.SHORT_TEXT, CrfQuestionType.DATE, CrfQuestionType.TIME -> {
            // Any stored value is shown through `toString`, so a non-string value still appears
            // here, but edits always come back as a `String`.
            val str = value?.toString() ?: ""
            OutlinedTextField(
                value = str,
                onValueChange = { if (!isReadOnly) onChange(it) },
                label = { Text(question.labelWithRequired()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isReadOnly,
                placeholder = {
                    Text(
                        when (question.type) {
                            CrfQuestionType.DATE -> "YYYY-MM-DD"
                            CrfQuestionType.TIME -> "HH:MM"
                            else -> ""
                        }
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = when (question.type) {
                        CrfQuestionType.DATE, CrfQuestionType.TIME -> KeyboardType.Text
                        else -> KeyboardType.Text
                    }
                ),
                singleLine = true
            )
            HelpText(question.help)
        }
        CrfQuestionType.LONG_TEXT -> {
            // Only a `String` is shown; a value of any other type displays as empty text.
            val str = (value as? String) ?: ""
            OutlinedTextField(
                value = str,
                onValueChange = { onChange(it) },
                label = { Text(question.labelWithRequired()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isReadOnly,
                singleLine = false,
                minLines = 3
            )
            HelpText(question.help)
        }
        CrfQuestionType.YES_NO -> {
            Text(text = question.labelWithRequired(), style = MaterialTheme.typography.bodyMedium)
            HelpText(question.help)
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Tapping the chip that is already selected clears the answer to null instead of
                // keeping it. For example, a stored `true` tapped on "Yes" becomes null, and
                // tapping "No" then stores `false`.
                FilterChip(
                    selected = value == true,
                    onClick = { if (!isReadOnly) onChange(if (value == true) null else true) },
                    label = { Text(stringResource(R.string.crf_yes)) },
                    enabled = !isReadOnly
                )
                FilterChip(
                    selected = value == false,
                    onClick = { if (!isReadOnly) onChange(if (value == false) null else false) },
                    label = { Text(stringResource(R.string.crf_no)) },
                    enabled = !isReadOnly
                )
            }
        }
        CrfQuestionType.SINGLE_SELECT -> {
            Text(text = question.labelWithRequired(), style = MaterialTheme.typography.bodyMedium)
            HelpText(question.help)
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each option is compared to `value` by equality, and tapping the selected option
                // clears it to null, just as the yes/no chips do.
                question.options.forEach { opt ->
                    FilterChip(
                        selected = value == opt,
                        onClick = { if (!isReadOnly) onChange(if (value == opt) null else opt) },
                        label = { Text(opt) },
                        enabled = !isReadOnly
                    )
                }
            }
        }
        CrfQuestionType.MULTI_SELECT -> {
            // A non-list value, or any non-string elements, are dropped, so the selection starts
            // from a clean list of strings.
            val list = (value as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            Text(text = question.labelWithRequired(), style = MaterialTheme.typography.bodyMedium)
            HelpText(question.help)
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                question.options.forEach { opt ->
                    val isSelected = list.contains(opt)
                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            if (!isReadOnly) {
                                // The update is sent as a new list: removing takes out the first
                                // match and adding appends. For example, `["A"]` becomes
                                // `["A","B"]` when B is tapped, and becomes `["B"]` when A is then
                                // tapped.
                                onChange(
                                    if (isSelected) list - opt else list + opt
                                )
                            }
                        },
                        label = { Text(opt) },
                        enabled = !isReadOnly
                    )
                }
            }
        }
        CrfQuestionType.DROPDOWN -> {
            val str = (value as? String) ?: ""
            // A leading entry with a blank key, labelled by the `crf_select` resource, is put
            // before the real options. Choosing it sends null through the `takeIf` in `onSelect`,
            // which clears the answer.
            val options = listOf("" to stringResource(R.string.crf_select)) + question.options.map { it to it }
            FilterDropdown(
                label = question.labelWithRequired(),
                selected = str,
                options = options,
                onSelect = { if (!isReadOnly) onChange(it.takeIf { s -> s.isNotBlank() }) }
            )
            HelpText(question.help)
        }
        CrfQuestionType.LINEAR_SCALE -> {
            val min = question.scaleMin
            val max = question.scaleMax
            Text(text = question.labelWithRequired(), style = MaterialTheme.typography.bodyMedium)
            HelpText(question.help)
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                (min..max).forEach { n ->
                    val selected = (value as? Number)?.toInt() == n
                    // Unlike the other chip groups, tapping the selected number sends it again
                    // rather than clearing it.
                    FilterChip(
                        selected = selected,
                        onClick = { if (!isReadOnly) onChange(n) },
                        label = { Text(n.toString()) },
                        enabled = !isReadOnly
                    )
                }
            }
        }
        CrfQuestionType.NUMBER -> {
            val str = value?.toString() ?: ""
            OutlinedTextField(
                value = str,
                onValueChange = {
                    if (!isReadOnly) {
                        // Parsed text is sent as a `Double`, blank text as null, and text that is
                        // neither as the raw string. For example, "12.5" becomes 12.5, "" becomes
                        // null, and a lone "-" is kept as "-" so the user can keep typing.
                        val num = it.toDoubleOrNull() ?: it.takeIf { s -> s.isBlank() }
                        onChange(if (num is Double) num else if (it.isBlank()) null else it)
                    }
                },
                label = { Text(question.labelWithRequired()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isReadOnly,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true
            )
            HelpText(question.help)
        }
        // File questions show only the label and a fixed note from the `crf_file_coming_soon`
        // resource, with no input control.
        CrfQuestionType.FILE -> {
            Text(
                text = "${question.label} (${stringResource(R.string.crf_file_coming_soon)})",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        else -> {}
    }
}

/**
 * Emits nothing when the help text is blank, so callers can pass it in without checking.
 */
@Composable
private fun HelpText(help: String) {
    if (help.isNotBlank()) {
        Text(
            text = help,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Adds " *" to the label only when the question is required.
 */
private fun CrfQuestion.labelWithRequired(): String =
    if (required) "$label *" else label
