package com.beltara.datacollection.data.crf

/**
 * One question of a CRF page.
 *
 * - [help] is the description text attached to the field.
 * - [source] maps the question to a patient attribute (`patient.<attribute>`);
 *   such answers can be pre-filled from the patient row.
 * - [readonly] marks fields the participant cannot edit.
 * - [branching] rule: "when the answers match `ifCond`, jump to page `jumpTo`".
 */
data class CrfQuestion(
    val id: String,
    val type: CrfQuestionType,
    val label: String,
    val help: String = "",
    val required: Boolean = false,
    val readonly: Boolean = false,
    val source: String = "",
    val options: List<String> = emptyList(),
    val min: Double? = null,
    val max: Double? = null,
    val step: Double? = null,
    val scaleMin: Int = 1,
    val scaleMax: Int = 5,
    val pattern: String = "",
    val branching: List<CrfBranchRule> = emptyList(),
)
