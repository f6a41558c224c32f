/*
 * Connects the patient intake form to a collection draft that the caller holds in a MutableState.
 * Each field edit replaces the whole draft with a copy that differs only in that field, so the
 * screen always gets one consistent immutable draft. Separate helper objects built from the same
 * state handle name, city, notes, age parts and symptom toggles. The continue and back actions use
 * the caller's navigation controller.
 */
package com.beltara.datacollection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.beltara.datacollection.data.CollectionDraft
import com.beltara.datacollection.ui.collection.PatientIntakeScreen

/**
 * Owns no state: the draft and the navigation controller come from the caller, so edits made here
 * are still in the draft after moving on to consent and the recorder.
 */
internal class PatientIntakeContent(
    private val collectionDraft: MutableState<CollectionDraft>,
    private val navController: NavHostController,
) {
    /**
     * Defined as an extension on ColumnScope, so callers must call it inside a column receiver,
     * for example with(content) { invoke() }. Every callback is wrapped in remember with no keys.
     * Each lambda is therefore created once at this call site and keeps the collectionDraft and
     * navController it first captured across recompositions.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The screen reads collectionDraft.value during composition, so any write from a callback
        // recomposes it with the new draft. Each inline callback reads the current value, copies
        // it and writes it back. A weight edit, for example, produces old.copy(weightKg = it), so
        // the other fields keep whatever earlier edits set. The maternal-condition toggle goes
        // through withMaternalConditionToggled on the draft instead of copy.
        PatientIntakeScreen(
            draft = collectionDraft.value,
            onNameChange = remember { DraftChildNameSetter(collectionDraft) },
            onSexChange = remember { { collectionDraft.value = collectionDraft.value.copy(sex = it) } },
            onCityChange = remember { DraftAddressSetter(collectionDraft) },
            onMedicalRecordIdChange = remember { { collectionDraft.value = collectionDraft.value.copy(medicalRecordId = it) } },
            onWeightKgChange = remember { { collectionDraft.value = collectionDraft.value.copy(weightKg = it) } },
            onBirthWeightKgChange = remember { { collectionDraft.value = collectionDraft.value.copy(birthWeightKg = it) } },
            onGejalaToggle = remember { DraftGejalaToggler(collectionDraft) },
            onGejalaNotesChange = remember { { collectionDraft.value = collectionDraft.value.copy(gejalaNotes = it) } },
            onMotherAgeChange = remember { { collectionDraft.value = collectionDraft.value.copy(motherAge = it) } },
            onGestationalWeeksChange = remember { { collectionDraft.value = collectionDraft.value.copy(gestationalWeeks = it) } },
            onDeliveryMethodChange = remember { { collectionDraft.value = collectionDraft.value.copy(deliveryMethod = it) } },
            onApgarScore1Change = remember { { collectionDraft.value = collectionDraft.value.copy(apgarScore1 = it) } },
            onApgarScore5Change = remember { { collectionDraft.value = collectionDraft.value.copy(apgarScore5 = it) } },
            onNicuStayChange = remember { { collectionDraft.value = collectionDraft.value.copy(nicuStay = it) } },
            onNicuDaysChange = remember { { collectionDraft.value = collectionDraft.value.copy(nicuDays = it) } },
            onFamilyChdHistoryChange = remember { { collectionDraft.value = collectionDraft.value.copy(familyChdHistory = it) } },
            onFamilyChdNotesChange = remember { { collectionDraft.value = collectionDraft.value.copy(familyChdNotes = it) } },
            onMaternalConditionToggle = remember { { collectionDraft.value = collectionDraft.value.withMaternalConditionToggled(it) } },
            onMaternalConditionNotesChange = remember { { collectionDraft.value = collectionDraft.value.copy(maternalConditionNotes = it) } },
            onHeightCmChange = remember { { collectionDraft.value = collectionDraft.value.copy(heightCm = it) } },
            onHeadCircumferenceCmChange = remember { { collectionDraft.value = collectionDraft.value.copy(headCircumferenceCm = it) } },
            onSpo2PercentChange = remember { { collectionDraft.value = collectionDraft.value.copy(spo2Percent = it) } },
            onHeartRateBpmChange = remember { { collectionDraft.value = collectionDraft.value.copy(heartRateBpm = it) } },
            onBpSystolicChange = remember { { collectionDraft.value = collectionDraft.value.copy(bloodPressureSystolic = it) } },
            onBpDiastolicChange = remember { { collectionDraft.value = collectionDraft.value.copy(bloodPressureDiastolic = it) } },
            onTemperatureCelsiusChange = remember { { collectionDraft.value = collectionDraft.value.copy(temperatureCelsius = it) } },
            onAuscultationPositionChange = remember { { collectionDraft.value = collectionDraft.value.copy(auscultationPosition = it) } },
            onStethoscopeTypeChange = remember { { collectionDraft.value = collectionDraft.value.copy(stethoscopeType = it) } },
            onRoomNoiseChange = remember { { collectionDraft.value = collectionDraft.value.copy(roomNoise = it) } },
            onBabyStateChange = remember { { collectionDraft.value = collectionDraft.value.copy(babyState = it) } },
            onRecordingNotesChange = remember { DraftRemarksSetter(collectionDraft) },
            onAgeYearsChange = remember { DraftAgeYearsSetter(collectionDraft) },
            onAgeMonthsPartChange = remember { DraftAgeMonthsSetter(collectionDraft) },
            onAgeWeeksChange = remember { DraftAgeWeeksSetter(collectionDraft) },
            onContinue = remember { NavigateToConsentAction(navController) },
            onBack = remember { PopBackStackAction(navController) },
        )
    }
}
