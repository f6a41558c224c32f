/*
 * Draws a stateless consent form for a parent or guardian: a name, a birth date, a phone number
 * and a drawn signature, with clear, continue and back buttons. Each field reads its value from
 * the draft or the stroke list passed in and reports edits only through the callbacks. The caller
 * must store those updates and recompose before typed or drawn input appears. Signature strokes
 * and the pad's measured size flow out apart from the draft.
 */
package com.beltara.datacollection.ui.collection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.beltara.datacollection.R
import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.ui.BirthDatePickerField
import com.beltara.datacollection.util.ParentPhone
import java.time.LocalDate

@Composable
fun ConsentScreen(
    draft: CollectionDraft,
    signatureStrokes: List<List<Offset>>,
    onParentNameChange: (String) -> Unit,
    onParentDobChange: (LocalDate) -> Unit,
    onParentPhoneChange: (String) -> Unit,
    onSignatureChange: (List<List<Offset>>) -> Unit,
    onSignatureSizeChange: (IntSize) -> Unit,
    onContinue: () -> Unit,
    onBack: () -> Unit,
) {
    // Items stack top to bottom in a fixed order with 16 dp between them.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.consent_underage),
            style = MaterialTheme.typography.bodyLarge,
        )
        OutlinedTextField(
            value = draft.parentName,
            onValueChange = onParentNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.parent_guardian_name)) },
            singleLine = true,
        )
        BirthDatePickerField(
            date = draft.parentDob,
            onDateSelected = onParentDobChange,
            labelRes = R.string.parent_dob,
        )
        // The error state shows only when the text is non-blank and fails ParentPhone.isValid, so
        // an empty or whitespace-only field is never flagged.
        OutlinedTextField(
            value = draft.parentPhone,
            onValueChange = onParentPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.phone_number)) },
            supportingText = { Text(stringResource(R.string.phone_hint)) },
            isError = draft.parentPhone.isNotBlank() && !ParentPhone.isValid(draft.parentPhone),
            singleLine = true,
        )
        Text(
            text = stringResource(R.string.signature_hint),
            style = MaterialTheme.typography.titleSmall,
        )
        // The pad gets the current strokes and reports new stroke lists and its measured size
        // back, for the caller to store.
        SignaturePad(
            strokes = signatureStrokes,
            onStrokesChange = onSignatureChange,
            onSizeChange = onSignatureSizeChange,
        )
        // Clearing sends an empty list through the same change callback instead of changing any
        // state here; the button stays disabled while there are no strokes.
        FilledTonalButton(
            onClick = { onSignatureChange(emptyList()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = signatureStrokes.isNotEmpty(),
        ) {
            Text(stringResource(R.string.clear_signature))
        }
        // Enablement comes only from draft.canContinueConsent(); this screen does not combine it
        // with the phone error or the stroke list.
        Button(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
            enabled = draft.canContinueConsent(),
        ) {
            Text(stringResource(R.string.consent_continue))
        }
        // Back is always enabled and just forwards to onBack.
        FilledTonalButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.cd_back))
        }
    }
}
