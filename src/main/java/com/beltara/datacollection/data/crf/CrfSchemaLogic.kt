package com.beltara.datacollection.data.crf

/**
 * Pure form logic: branching, completeness and patient pre-fill.
 */
object CrfSchemaLogic {

    /**
     * Branch condition semantics:
     * every `key` of [cond] must match the answer. A list condition matches
     * if ANY of its values equals the answer (or is contained in a list
     * answer); any other condition value must equal the answer.
     */
    fun branchMatches(cond: Map<String, Any?>, answers: Map<String, Any?>): Boolean =
        cond.all { (key, expected) ->
            val got = answers[key]
            // An empty condition map matches any answers, so such a rule always jumps. A null
            // expected value matches a missing answer, and an empty list never matches.
            when (expected) {
                is List<*> -> when (got) {
                    is List<*> -> expected.any { it in got }
                    else -> expected.any { it == got }
                }
                else -> got == expected
            }
        }

    /**
     * The page to show after leaving page [currentIndex]: the target of the
     * first matching branching rule on the current page (scanning questions
     * then rules in document order — first match wins; a match pointing at a
     * nonexistent page is skipped), else the next page, clamped to the last page.
     */
    fun nextPageIndex(schema: CrfSchema, currentIndex: Int, answers: Map<String, Any?>): Int {
        // An index outside the pages returns itself, so the caller stays where it is.
        val page = schema.pages.getOrNull(currentIndex) ?: return currentIndex
        for (question in page.questions) {
            for (rule in question.branching) {
                if (branchMatches(rule.ifCond, answers)) {
                    // Targets are looked up by page id; with duplicate ids the first page wins.
                    val target = schema.pages.indexOfFirst { it.id == rule.jumpTo }
                    if (target >= 0) return target
                }
            }
        }
        // Only reached with at least one page. Example: with 3 pages, leaving index 2 returns 2,
        // so the last page repeats instead of overflowing.
        return minOf(currentIndex + 1, maxOf(schema.pages.lastIndex, 0))
    }

    /**
     * Share (0..100) of answerable questions that are filled —
     * `section_break`/`info` are not-answerable widgets and `file` is not an
     * inline value, so they are excluded. With nothing answerable the form
     * reads as complete (100).
     */
    fun completenessPercent(schema: CrfSchema, answers: Map<String, Any?>): Double {
        val all = schema.pages.flatMap { it.questions }
        val answerable = all.filter {
            it.type != CrfQuestionType.SECTION_BREAK &&
                it.type != CrfQuestionType.INFO &&
                it.type != CrfQuestionType.FILE
        }
        // This also keeps the division below from dividing by zero.
        if (answerable.isEmpty()) return 100.0
        val filled = answerable.count { isFilled(answers[it.id]) }
        // Example: 3 of 4 answerable questions filled gives 75.0.
        return filled.toDouble() / answerable.size * 100.0
    }

    /** Null, blank strings and empty lists are not filled. */
    fun isFilled(value: Any?): Boolean = when (value) {
        null -> false
        is String -> value.isNotBlank()
        is List<*> -> value.isNotEmpty()
        else -> true // numbers, booleans and any other value
    }

    /**
     * Pre-fill answers for questions mapped to the patient (`source` =
     * `patient.<attribute>`) from the patient fields. Booleans are kept as-is
     * for yes_no questions and become `Yes`/`No` for other types; other
     * values are used unchanged. Missing or blank values are omitted.
     */
    fun patientOverrides(
        schema: CrfSchema,
        patientFields: Map<String, Any?>,
    ): Map<String, Any> {
        val out = mutableMapOf<String, Any>()
        for (question in schema.pages.flatMap { it.questions }) {
            val source = question.source.trim()
            // The prefix check is case-sensitive and runs on the trimmed source.
            if (!source.startsWith("patient.")) continue
            val attribute = source.removePrefix("patient.")
            val value = patientFields[attribute] ?: continue
            if (value is String && value.isBlank()) continue
            out[question.id] = if (question.type == CrfQuestionType.YES_NO && value is Boolean) {
                value
            } else if (value is Boolean) {
                if (value) "Yes" else "No"
            } else {
                value
            }
        }
        return out
    }
}
