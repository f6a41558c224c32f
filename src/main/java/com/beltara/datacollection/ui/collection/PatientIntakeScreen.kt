/*
 * Renders the patient intake form as one vertical column: identity, symptoms, maternal history,
 * vitals, recording environment and age, followed by continue and back buttons. Every field value
 * shown is read from the CollectionDraft passed in, and every edit leaves through one of the
 * callback parameters, so the screen holds no state of its own. The text fields are controlled,
 * meaning a keystroke only appears once the caller writes the new value back into the draft and
 * the screen recomposes with it. Measurement and free-text fields pass raw strings straight
 * through, while the age fields filter to digits and convert to Int before calling out. Whether
 * intake can proceed is decided by the draft's canContinueIntake, which gates the continue button.
 */
package com.beltara.datacollection.ui.collection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.beltara.datacollection.R
import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.ui.FilterDropdown
import com.beltara.datacollection.util.ChdGejala
import com.beltara.datacollection.util.MaternalConditions
import com.beltara.datacollection.util.PatientSex

/**
 * The opt-in is required by FlowRow, which Compose marks as experimental layout API. Callbacks
 * come in three shapes: String for text fields and dropdown codes, Boolean? for the yes/no chip
 * pairs, and Int for the age parts, while onContinue and onBack carry no data. Each value callback
 * is expected to store its argument in the draft that the caller passes back on the next
 * composition, otherwise the control snaps back to the old value.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
fun PatientIntakeScreen(
    draft: CollectionDraft,
    onNameChange: (String) -> Unit,
    onSexChange: (String) -> Unit,
    onCityChange: (String) -> Unit,
    onMedicalRecordIdChange: (String) -> Unit,
    onWeightKgChange: (String) -> Unit,
    onBirthWeightKgChange: (String) -> Unit,
    onGejalaToggle: (String) -> Unit,
    onGejalaNotesChange: (String) -> Unit,
    onMotherAgeChange: (String) -> Unit,
    onGestationalWeeksChange: (String) -> Unit,
    onDeliveryMethodChange: (String) -> Unit,
    onApgarScore1Change: (String) -> Unit,
    onApgarScore5Change: (String) -> Unit,
    onNicuStayChange: (Boolean?) -> Unit,
    onNicuDaysChange: (String) -> Unit,
    onFamilyChdHistoryChange: (Boolean?) -> Unit,
    onFamilyChdNotesChange: (String) -> Unit,
    onMaternalConditionToggle: (String) -> Unit,
    onMaternalConditionNotesChange: (String) -> Unit,
    onHeightCmChange: (String) -> Unit,
    onHeadCircumferenceCmChange: (String) -> Unit,
    onSpo2PercentChange: (String) -> Unit,
    onHeartRateBpmChange: (String) -> Unit,
    onBpSystolicChange: (String) -> Unit,
    onBpDiastolicChange: (String) -> Unit,
    onTemperatureCelsiusChange: (String) -> Unit,
    onAuscultationPositionChange: (String) -> Unit,
    onStethoscopeTypeChange: (String) -> Unit,
    onRoomNoiseChange: (String) -> Unit,
    onBabyStateChange: (String) -> Unit,
    onRecordingNotesChange: (String) -> Unit,
    onAgeYearsChange: (Int) -> Unit,
    onAgeMonthsPartChange: (Int) -> Unit,
    onAgeWeeksChange: (Int) -> Unit,
    onContinue: () -> Unit,
    onBack: () -> Unit,
) {
    // No scroll modifier is applied here, so any scrolling over this long form has to come from
    // the caller's layout; the 16 dp spacing sits between every child, including conditional
    // fields while they are shown.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            stringResource(R.string.patient_profile),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        OutlinedTextField(
            value = draft.patientName,
            onValueChange = onNameChange,
            label = { Text(stringResource(R.string.patient_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The dropdown receives PatientSex.sanitize(draft.sex) rather than the raw field, unlike
        // the other dropdowns on this screen. The empty-string entry is the unselected prompt;
        // picking it sends "" to onSexChange, so a chosen sex can be cleared again. The codes sent
        // back are exactly "", "FEMALE" or "MALE".
        FilterDropdown(
            label = stringResource(R.string.patient_sex),
            selected = PatientSex.sanitize(draft.sex),
            options =
                listOf(
                    "" to stringResource(R.string.patient_sex_select),
                    "FEMALE" to stringResource(R.string.patient_sex_female),
                    "MALE" to stringResource(R.string.patient_sex_male),
                ),
            onSelect = onSexChange,
        )
        OutlinedTextField(
            value = draft.city,
            onValueChange = onCityChange,
            label = { Text(stringResource(R.string.patient_city)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        OutlinedTextField(
            value = draft.medicalRecordId,
            onValueChange = onMedicalRecordIdChange,
            label = { Text(stringResource(R.string.patient_mrn)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // KeyboardType.Decimal only asks the soft keyboard for a numeric layout; it does not
        // filter what reaches onWeightKgChange, so pasted or hardware-typed text arrives unchanged
        // and any parsing or range check happens outside this screen. The same holds for the other
        // weight, maternal and vitals fields below.
        OutlinedTextField(
            value = draft.weightKg,
            onValueChange = onWeightKgChange,
            label = { Text(stringResource(R.string.patient_weight_kg)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = draft.birthWeightKg,
            onValueChange = onBirthWeightKgChange,
            label = { Text(stringResource(R.string.patient_birth_weight_kg)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        Text(
            stringResource(R.string.gejala_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.gejala_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Chips wrap onto further lines once a line is full, with 8 dp between chips and 4 dp
        // between lines.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // One chip per id in ChdGejala.ALL_IDS, in that list's order, labelled through
            // ChdGejala.labelRes. A chip shows as selected when its id is in draft.gejalaIds;
            // clicking sends only the id, so whether it is added or removed is decided by the
            // onGejalaToggle handler, not here.
            ChdGejala.ALL_IDS.forEach { id ->
                FilterChip(
                    selected = id in draft.gejalaIds,
                    onClick = { onGejalaToggle(id) },
                    label = { Text(stringResource(ChdGejala.labelRes(id))) },
                )
            }
        }
        // The notes field appears only while "OTHER" is among the selected ids. Hiding it does not
        // clear draft.gejalaNotes, so text typed earlier stays in the draft after OTHER is
        // deselected and reappears if it is selected again.
        if ("OTHER" in draft.gejalaIds) {
            OutlinedTextField(
                value = draft.gejalaNotes,
                onValueChange = onGejalaNotesChange,
                label = { Text(stringResource(R.string.gejala_notes)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        Text(
            stringResource(R.string.maternal_history_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.maternal_history_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedTextField(
            value = draft.motherAge,
            onValueChange = onMotherAgeChange,
            label = { Text(stringResource(R.string.mother_age)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = draft.gestationalWeeks,
            onValueChange = onGestationalWeeksChange,
            label = { Text(stringResource(R.string.gestational_weeks)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // The stored value is handed to FilterDropdown unchanged as the selection, with no
        // sanitising step as for sex. Delivery codes sent back are "", "NORMAL", "C_SECTION",
        // "VACUUM" or "FORCEPS", where "" is the prompt and resets the choice.
        FilterDropdown(
            label = stringResource(R.string.delivery_method),
            selected = draft.deliveryMethod,
            options =
                listOf(
                    "" to stringResource(R.string.delivery_select),
                    "NORMAL" to stringResource(R.string.delivery_normal),
                    "C_SECTION" to stringResource(R.string.delivery_c_section),
                    "VACUUM" to stringResource(R.string.delivery_vacuum),
                    "FORCEPS" to stringResource(R.string.delivery_forceps),
                ),
            onSelect = onDeliveryMethodChange,
        )
        // KeyboardType.Number is a whole-number keyboard hint, whereas mother age and gestational
        // weeks use Decimal; neither setting restricts the characters passed to the callback.
        OutlinedTextField(
            value = draft.apgarScore1,
            onValueChange = onApgarScore1Change,
            label = { Text(stringResource(R.string.apgar_1_min)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = draft.apgarScore5,
            onValueChange = onApgarScore5Change,
            label = { Text(stringResource(R.string.apgar_5_min)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        // The yes/no pair models a tri-state Boolean?: null selects neither chip, true selects
        // Yes, false selects No. Clicking a chip always sends true or false, even when that chip
        // is already selected, so nothing on this screen returns the value to null.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.nicu_stay),
                modifier = Modifier.alignByBaseline(),
            )
            FilterChip(
                selected = draft.nicuStay == true,
                onClick = { onNicuStayChange(true) },
                label = { Text(stringResource(R.string.nicu_yes)) },
            )
            FilterChip(
                selected = draft.nicuStay == false,
                onClick = { onNicuStayChange(false) },
                label = { Text(stringResource(R.string.nicu_no)) },
            )
        }
        // The explicit == true comparison is needed because nicuStay is nullable. Choosing No
        // hides the days field but leaves draft.nicuDays as it was.
        if (draft.nicuStay == true) {
            OutlinedTextField(
                value = draft.nicuDays,
                onValueChange = onNicuDaysChange,
                label = { Text(stringResource(R.string.nicu_days)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.family_chd_history),
                modifier = Modifier.alignByBaseline(),
            )
            FilterChip(
                selected = draft.familyChdHistory == true,
                onClick = { onFamilyChdHistoryChange(true) },
                label = { Text(stringResource(R.string.family_chd_yes)) },
            )
            FilterChip(
                selected = draft.familyChdHistory == false,
                onClick = { onFamilyChdHistoryChange(false) },
                label = { Text(stringResource(R.string.family_chd_no)) },
            )
        }
        // Notes show only for an explicit true, as with NICU days, and a note entered earlier
        // stays in the draft when No is chosen.
        if (draft.familyChdHistory == true) {
            OutlinedTextField(
                value = draft.familyChdNotes,
                onValueChange = onFamilyChdNotesChange,
                label = { Text(stringResource(R.string.family_chd_notes)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        Text(
            stringResource(R.string.maternal_conditions_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.maternal_conditions_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Works like the symptom chips, but against MaternalConditions.ALL_IDS and
            // draft.maternalConditionIds, with add or remove left to onMaternalConditionToggle.
            MaternalConditions.ALL_IDS.forEach { id ->
                FilterChip(
                    selected = id in draft.maternalConditionIds,
                    onClick = { onMaternalConditionToggle(id) },
                    label = { Text(stringResource(MaternalConditions.labelRes(id))) },
                )
            }
        }
        // "OTHER" is checked in the maternal condition set independently of the symptom set, so
        // each notes field depends only on its own list.
        if ("OTHER" in draft.maternalConditionIds) {
            OutlinedTextField(
                value = draft.maternalConditionNotes,
                onValueChange = onMaternalConditionNotesChange,
                label = { Text(stringResource(R.string.maternal_condition_notes)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
        }
        Text(
            stringResource(R.string.vitals_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.vitals_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedTextField(
            value = draft.heightCm,
            onValueChange = onHeightCmChange,
            label = { Text(stringResource(R.string.height_cm)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = draft.headCircumferenceCm,
            onValueChange = onHeadCircumferenceCmChange,
            label = { Text(stringResource(R.string.head_circumference_cm)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = draft.spo2Percent,
            onValueChange = onSpo2PercentChange,
            label = { Text(stringResource(R.string.spo2_percent)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = draft.heartRateBpm,
            onValueChange = onHeartRateBpmChange,
            label = { Text(stringResource(R.string.heart_rate_bpm)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = draft.bloodPressureSystolic,
            onValueChange = onBpSystolicChange,
            label = { Text(stringResource(R.string.bp_systolic)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = draft.bloodPressureDiastolic,
            onValueChange = onBpDiastolicChange,
            label = { Text(stringResource(R.string.bp_diastolic)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = draft.temperatureCelsius,
            onValueChange = onTemperatureCelsiusChange,
            label = { Text(stringResource(R.string.temperature_celsius)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        Text(
            stringResource(R.string.recording_env_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            stringResource(R.string.recording_env_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Position codes "SUPINE", "LEFT_LATERAL", "SITTING" and "HELD" are sent as they are; ""
        // resets to the prompt.
        FilterDropdown(
            label = stringResource(R.string.auscultation_position),
            selected = draft.auscultationPosition,
            options =
                listOf(
                    "" to stringResource(R.string.position_select),
                    "SUPINE" to stringResource(R.string.position_supine),
                    "LEFT_LATERAL" to stringResource(R.string.position_left_lateral),
                    "SITTING" to stringResource(R.string.position_sitting),
                    "HELD" to stringResource(R.string.position_held),
                ),
            onSelect = onAuscultationPositionChange,
        )
        // This list has its own "OTHER" code, but unlike the chip groups no notes field is tied to
        // it.
        FilterDropdown(
            label = stringResource(R.string.stethoscope_type),
            selected = draft.stethoscopeType,
            options =
                listOf(
                    "" to stringResource(R.string.stethoscope_select),
                    "DIGITAL" to stringResource(R.string.stethoscope_digital),
                    "ACOUSTIC" to stringResource(R.string.stethoscope_acoustic),
                    "ELECTRONIC" to stringResource(R.string.stethoscope_electronic),
                    "OTHER" to stringResource(R.string.stethoscope_other),
                ),
            onSelect = onStethoscopeTypeChange,
        )
        FilterDropdown(
            label = stringResource(R.string.room_noise),
            selected = draft.roomNoise,
            options =
                listOf(
                    "" to stringResource(R.string.noise_select),
                    "QUIET" to stringResource(R.string.noise_quiet),
                    "MODERATE" to stringResource(R.string.noise_moderate),
                    "NOISY" to stringResource(R.string.noise_noisy),
                ),
            onSelect = onRoomNoiseChange,
        )
        FilterDropdown(
            label = stringResource(R.string.baby_state),
            selected = draft.babyState,
            options =
                listOf(
                    "" to stringResource(R.string.state_select),
                    "CALM" to stringResource(R.string.state_calm),
                    "SLEEPING" to stringResource(R.string.state_sleeping),
                    "CRYING" to stringResource(R.string.state_crying),
                    "FEEDING" to stringResource(R.string.state_feeding),
                    "FUSSY" to stringResource(R.string.state_fussy),
                ),
            onSelect = onBabyStateChange,
        )
        // The 300 limit is checked on the whole new value, so input that would pass it is dropped
        // entirely rather than cut: with 290 characters stored, pasting 20 more gives 310, the
        // callback is skipped, and the field keeps the 290. singleLine = false lets line breaks
        // through, and they count toward the limit.
        OutlinedTextField(
            value = draft.recordingNotes,
            // Input longer than 300 characters is ignored
            onValueChange = { if (it.length <= 300) onRecordingNotesChange(it) },
            label = { Text(stringResource(R.string.recording_notes)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = false,
        )
        Text(
            stringResource(R.string.age_title),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // The three Int age parts fill the age_parts_value format in the order years, months,
        // weeks, so that resource's placeholders must take integers in that order.
        Text(
            text = stringResource(
                R.string.age_parts_value,
                draft.ageYears,
                draft.ageMonthsPart,
                draft.ageWeeks,
            ),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            stringResource(R.string.age_parts_hint),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Each field takes an equal share of the row through weight(1f). Values are shown with
        // Int.toString, so an emptied field displays "0" rather than a blank. For years, typing
        // "5" after the shown "0" gives "05", which becomes 5; typing "7" after "12" gives "127",
        // take(2) keeps "12", and the value stays 12, so the field holds 0 to 99.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Age parts keep only digits, capped in length; empty input becomes 0
            OutlinedTextField(
                value = draft.ageYears.toString(),
                onValueChange = { value ->
                    val digits = value.filter { it.isDigit() }.take(2)
                    onAgeYearsChange(digits.toIntOrNull() ?: 0)
                },
                label = { Text(stringResource(R.string.age_years)) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // Months follow the same two-digit rule as years, so the field itself accepts 0 to 99
            // with no cap at eleven here. Clearing "4" yields "", toIntOrNull gives null, and 0 is
            // sent, which then shows as "0".
            OutlinedTextField(
                value = draft.ageMonthsPart.toString(),
                onValueChange = { value ->
                    val digits = value.filter { it.isDigit() }.take(2)
                    onAgeMonthsPartChange(digits.toIntOrNull() ?: 0)
                },
                label = { Text(stringResource(R.string.age_months)) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // One digit limits weeks to 0..9. Leading zeros go first, so typing "2" after the shown
            // "0" gives 2; typing a second digit into "3" gives "37", take(1) keeps "3", and so the
            // field cannot move past its first digit that way.
            OutlinedTextField(
                value = draft.ageWeeks.toString(),
                onValueChange = { value ->
                    val digits = value.filter { it.isDigit() }.trimStart('0').take(1)
                    onAgeWeeksChange(digits.toIntOrNull() ?: 0)
                },
                label = { Text(stringResource(R.string.age_weeks)) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }
        // enabled is recomputed from draft.canContinueIntake() on each composition, so the button
        // turns on as soon as the callbacks have updated the draft enough to satisfy that check,
        // and onContinue can only fire while it returns true.
        Button(
            onClick = onContinue,
            enabled = draft.canContinueIntake(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.continue_to_consent))
        }
        // Back is never disabled and does not touch the draft itself; what happens to entered data
        // is left to onBack.
        FilledTonalButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.cd_back))
        }
    }
}
