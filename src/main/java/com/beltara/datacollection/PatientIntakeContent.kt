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
 * are still in the draft after moving on to the recorder.
 */
internal class PatientIntakeContent(
    private val collectionDraft: MutableState<CollectionDraft>,
    private val navController: NavHostController,
) {
    /**
     * Declared on ColumnScope, so it can only be invoked inside a column, for example through
     * with(...) { invoke() }.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Each callback is kept by remember with no key, so it is built once and keeps writing to
        // the first draft state passed in. Each one reads collectionDraft.value when it runs, so
        // an edit to one field never undoes another field's edit.
        PatientIntakeScreen(
            draft = collectionDraft.value,
            onUpdateCollectorName = remember { { collectionDraft.value = collectionDraft.value.copy(collectorName = it) } },
            onUpdateCollectorId = remember { { collectionDraft.value = collectionDraft.value.copy(collectorId = it) } },
            onUpdateSessionId = remember { { collectionDraft.value = collectionDraft.value.copy(sessionId = it) } },
            onUpdateHeight = remember { { collectionDraft.value = collectionDraft.value.copy(heightCm = it) } },
            onUpdateWeight = remember { { collectionDraft.value = collectionDraft.value.copy(weightKg = it) } },
            onUpdateBirthYear = remember { { collectionDraft.value = collectionDraft.value.copy(birthYear = it) } },
            onUpdateGender = remember { { collectionDraft.value = collectionDraft.value.copy(gender = it) } },
            onUpdateContactEmail = remember { { collectionDraft.value = collectionDraft.value.copy(contactEmail = it) } },
            onUpdatePhone = remember { { collectionDraft.value = collectionDraft.value.copy(phone = it) } },
            onUpdateHospital = remember { { collectionDraft.value = collectionDraft.value.copy(hospital = it) } },
            onUpdateExistingDiagnosis = remember { { collectionDraft.value = collectionDraft.value.copy(existingDiagnosis = it) } },
            onUpdateMedications = remember { { collectionDraft.value = collectionDraft.value.copy(medications = it) } },
            onUpdateAllergies = remember { { collectionDraft.value = collectionDraft.value.copy(allergies = it) } },
            onUpdateAdditionalNotes = remember { { collectionDraft.value = collectionDraft.value.copy(additionalNotes = it) } },
            onUpdateSmokingStatus = remember { { collectionDraft.value = collectionDraft.value.copy(smokingStatus = it) } },
            onUpdateSymptoms = remember { { collectionDraft.value = collectionDraft.value.copy(symptoms = it) } },
            onUpdateSymptomDuration = remember { { collectionDraft.value = collectionDraft.value.copy(symptomDuration = it) } },
            // Adds the condition code when absent, removes it when present
            onUpdateConditions = remember {
                { code ->
                    val currentConditions = collectionDraft.value.conditions
                    // The in check means this callback never adds the same code twice. For
                    // example, conditions [a] with code a gives [], and with code b gives [a, b].
                    collectionDraft.value = collectionDraft.value.copy(
                        conditions = if (code in currentConditions) {
                            currentConditions - code
                        } else {
                            currentConditions + code
                        },
                    )
                }
            },
            onUpdateLowerRespiratoryLeft = remember { { collectionDraft.value = collectionDraft.value.copy(lowerRespiratoryLeft = it) } },
            onUpdateLowerRespiratoryRight = remember { { collectionDraft.value = collectionDraft.value.copy(lowerRespiratoryRight = it) } },
            onUpdateLowerRespiratoryMidline = remember { { collectionDraft.value = collectionDraft.value.copy(lowerRespiratoryMidline = it) } },
            onUpdateUpperRespiratoryLeft = remember { { collectionDraft.value = collectionDraft.value.copy(upperRespiratoryLeft = it) } },
            onUpdateUpperRespiratoryRight = remember { { collectionDraft.value = collectionDraft.value.copy(upperRespiratoryRight = it) } },
            onUpdateTrachea = remember { { collectionDraft.value = collectionDraft.value.copy(trachea = it) } },
            onUpdateCardiacAortic = remember { { collectionDraft.value = collectionDraft.value.copy(cardiacAortic = it) } },
            onUpdateCardiacPulmonic = remember { { collectionDraft.value = collectionDraft.value.copy(cardiacPulmonic = it) } },
            onUpdateCardiacErbs = remember { { collectionDraft.value = collectionDraft.value.copy(cardiacErbs = it) } },
            onUpdateCardiacTricuspid = remember { { collectionDraft.value = collectionDraft.value.copy(cardiacTricuspid = it) } },
            onUpdateCardiacMitral = remember { { collectionDraft.value = collectionDraft.value.copy(cardiacMitral = it) } },
            onUpdateGiAnteriorAbdomen = remember { { collectionDraft.value = collectionDraft.value.copy(giAnteriorAbdomen = it) } },
            onUpdateGiTripleSegments = remember { { collectionDraft.value = collectionDraft.value.copy(giTripleSegments = it) } },
            onUpdateGiLivenLeft = remember { { collectionDraft.value = collectionDraft.value.copy(giLivenLeft = it) } },
            onUpdateGiLivenRight = remember { { collectionDraft.value = collectionDraft.value.copy(giLivenRight = it) } },
            onUpdateGiSpleen = remember { { collectionDraft.value = collectionDraft.value.copy(giSpleen = it) } },
            onNext = {
                navController.navigate(Routes.RECORDER)
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
