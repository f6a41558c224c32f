/*
 * Enumerates the three diagnosis stages: review, analyzing and result.
 */
package com.beltara.datacollection.ui.screening

enum class DiagnosisStage {
    REVIEW,

    ANALYZING,

    RESULT,
}
