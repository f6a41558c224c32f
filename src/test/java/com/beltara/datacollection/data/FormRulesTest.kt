/*
 * Plain JVM tests of form and data rules: CRF page branching and completeness over a three-page
 * schema, age parts converted to total months, decisions on note edits, counts of recording
 * labels, and validation of the parent's phone number.
 */
package com.beltara.datacollection.data

import com.beltara.datacollection.data.crf.CrfBranchRule
import com.beltara.datacollection.data.crf.CrfPage
import com.beltara.datacollection.data.crf.CrfQuestion
import com.beltara.datacollection.data.crf.CrfQuestionType
import com.beltara.datacollection.data.crf.CrfSchema
import com.beltara.datacollection.data.crf.CrfSchemaLogic
import com.beltara.datacollection.util.AgeMonths
import com.beltara.datacollection.util.ParentPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FormRulesTest {
    /**
     * Page p1 jumps to p3 when "smoker" is false and also holds an INFO item. p2 and p3 each hold
     * one question, so the schema has three answerable questions in all.
     */
    private val schema = CrfSchema(
        listOf(
            CrfPage("p1", "One", listOf(
                CrfQuestion("smoker", CrfQuestionType.YES_NO, "Smoker", branching = listOf(CrfBranchRule(mapOf("smoker" to false), "p3"))),
                CrfQuestion("intro", CrfQuestionType.INFO, "Info"),
            )),
            CrfPage("p2", "Two", listOf(CrfQuestion("amount", CrfQuestionType.NUMBER, "Amount"))),
            CrfPage("p3", "Three", listOf(CrfQuestion("kinds", CrfQuestionType.MULTI_SELECT, "Kinds"))),
        ),
    )

    @Test
    fun crfBranchRuleJumpsOnlyWhenItsAnswerMatches() {
        // From page 0, false matches the rule and goes to index 2, while true moves on to index 1.
        // From the last page, index 2 stays at 2.
        assertEquals(2, CrfSchemaLogic.nextPageIndex(schema, 0, mapOf("smoker" to false)))
        assertEquals(1, CrfSchemaLogic.nextPageIndex(schema, 0, mapOf("smoker" to true)))
        assertEquals(2, CrfSchemaLogic.nextPageIndex(schema, 2, emptyMap()))
        // The two lists share "b", and that overlap is enough for the rule to match.
        assertTrue(CrfSchemaLogic.branchMatches(mapOf("kinds" to listOf("a", "b")), mapOf("kinds" to listOf("c", "b"))))
    }

    @Test
    fun crfCompletenessCountsOnlyAnswerableFilledQuestions() {
        // Only "smoker" counts as filled: an empty list, a blank string and the INFO item do not.
        // That gives 1 of 3, or 33.3%.
        assertEquals(100.0 / 3, CrfSchemaLogic.completenessPercent(schema, mapOf("smoker" to false, "kinds" to emptyList<String>(), "amount" to " ")), 1e-9)
        assertEquals(100.0, CrfSchemaLogic.completenessPercent(schema, mapOf("smoker" to true, "amount" to 3, "kinds" to listOf("x"))), 1e-9)
    }

    @Test
    fun ageWeeksRoundToAMonthAndTheTotalIsBounded() {
        // One year and two months make 14 months; two extra weeks add one more month (15), while
        // one week adds none (14).
        assertEquals(15, AgeMonths.totalMonths(1, 2, 2))
        assertEquals(14, AgeMonths.totalMonths(1, 2, 1))
        // 18 years is 216 months. One extra week rounds to nothing and is accepted, but one extra
        // month makes 217, which is refused.
        assertTrue(AgeMonths.isValidParts(18, 0, 1))
        assertFalse(AgeMonths.isValidParts(18, 1, 0))
    }

    @Test
    fun noteEditIsRefusedWhenItClearsAndIgnoredWhenItChangesNothing() {
        // Values are compared after trimming. A blank edit is refused and "a" is kept; " a "
        // against "a" counts as unchanged; " b" is stored as "b".
        assertEquals(NoteEditPolicy.Decision("a", changed = false, rejectedEmpty = true), NoteEditPolicy.decide("a", "  "))
        assertEquals(NoteEditPolicy.Decision("a", changed = false, rejectedEmpty = false), NoteEditPolicy.decide(" a ", "a"))
        assertEquals(NoteEditPolicy.Decision("b", changed = true, rejectedEmpty = false), NoteEditPolicy.decide("a", " b"))
    }

    @Test
    fun recordingStatisticsCountOnlyTheThreeLabels() {
        // Only exact "YES", "NO" and "INCONCLUSIVE" are counted: null and lowercase "yes" are
        // skipped, and a label with no entries still appears with 0.
        assertEquals(mapOf("NO" to 1, "YES" to 2, "INCONCLUSIVE" to 0), RecordingStatistics.countsByClass(listOf("YES", null, "NO", "yes", "YES")))
    }

    @Test
    fun parentPhoneAcceptsIndonesianMobileNumbersOnly() {
        // Dashes, spaces and a +62 prefix are accepted. A 9-digit number, a number starting with
        // 07 and a +62 number with too many digits are refused.
        assertTrue(ParentPhone.isValid("0812-3456-7890"))
        assertTrue(ParentPhone.isValid("+62 812 3456 7890"))
        assertFalse(ParentPhone.isValid("081234567"))
        assertFalse(ParentPhone.isValid("0712345678"))
        assertFalse(ParentPhone.isValid("+6281234567890123"))
    }
}
