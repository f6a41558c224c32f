package com.beltara.datacollection.data

/**
 * Framework-free edit policy for notes editing.
 *
 * Decides whether an edit to a note is an accepted change, a no-op, or a rejected clear.
 *
 * Rules:
 * - Both values are trimmed before comparison.
 * - Clearing a non-blank note (proposed value empty after trimming) is rejected: the current
 *   value stands.
 * - A save that does not change the value (after trimming) is a no-op: the current value stands.
 * - Any other trimmed change is accepted.
 */
internal object NoteEditPolicy {
    /** Field name for the recording notes. */
    const val FIELD_RECORDING_NOTES = "recordingNotes"

    /** Field name for the researcher notes. */
    const val FIELD_RESEARCHER_NOTES = "researcherNotes"

    /** Result of deciding an edit. [acceptedValue] is the value that should persist. */
    data class Decision(
        val acceptedValue: String,
        /** True when the trimmed proposed value differs from the current one. */
        val changed: Boolean,
        /** True when the edit was rejected because it would clear a non-blank note. */
        val rejectedEmpty: Boolean,
    )

    /**
     * Examples: current "a", proposed "  " is rejected and keeps "a". Current " a ", proposed "a"
     * is a no-op that keeps "a". Current "a", proposed " b" is accepted as "b".
     */
    fun decide(
        current: String,
        proposed: String,
    ): Decision {
        val normalizedCurrent = current.trim()
        val normalizedProposed = proposed.trim()

        /**
         * A blank current note with a blank proposal is not rejected. It falls through to the
         * no-op branch.
         */
        if (normalizedProposed.isEmpty() && normalizedCurrent.isNotEmpty()) {
            return Decision(
                acceptedValue = normalizedCurrent,
                changed = false,
                rejectedEmpty = true,
            )
        }

        /**
         * The current value comes back trimmed, so a padded stored note changes on persist even
         * though changed is false.
         */
        if (normalizedProposed == normalizedCurrent) {
            return Decision(
                acceptedValue = normalizedCurrent,
                changed = false,
                rejectedEmpty = false,
            )
        }

        return Decision(
            acceptedValue = normalizedProposed,
            changed = true,
            rejectedEmpty = false,
        )
    }
}
