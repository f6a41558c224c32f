package com.beltara.datacollection.data.crf

/**
 * Question widget types, each identified by its [wire] string in the schema.
 */
enum class CrfQuestionType(val wire: String) {
    /**
     * fromWire matches these strings exactly, so renaming one makes existing schemas holding the
     * old value load as SHORT_TEXT.
     */
    SHORT_TEXT("short_text"),
    LONG_TEXT("long_text"),
    SINGLE_SELECT("single_select"),
    MULTI_SELECT("multi_select"),
    DROPDOWN("dropdown"),
    DATE("date"),
    TIME("time"),
    NUMBER("number"),
    LINEAR_SCALE("linear_scale"),
    YES_NO("yes_no"),
    FILE("file"),
    SECTION_BREAK("section_break"),
    /** Free-form in-form caption; not answerable, distinct from the per-field
     *  [CrfQuestion.help] description. */
    INFO("info"),
    ;

    companion object {
        /** Unknown wire values map to [SHORT_TEXT]. */
        fun fromWire(raw: String): CrfQuestionType =
            entries.firstOrNull { it.wire == raw } ?: SHORT_TEXT
    }
}
