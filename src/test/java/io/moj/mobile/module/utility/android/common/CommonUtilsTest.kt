/*
 * Plain JUnit tests, run without Robolectric, for parsing dates to UTC, for gcd and lcm on pairs
 * and lists, and for quoting, comparing and title-casing strings.
 */
package io.moj.mobile.module.utility.android.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.format.DateTimeParseException

class CommonUtilsTest {

    @Test
    fun dateIsParsedToTheStartOfThatDayInUtc() {
        // A date with no time becomes midnight UTC in ISO form. The day-first pattern reads
        // 01/02/2021 as 1 February.
        assertEquals("2009-09-15T00:00:00Z", DateUtils.parseStringDateToUTC("2009-09-15", "yyyy-MM-dd"))
        assertEquals("2021-02-01T00:00:00Z", DateUtils.parseStringDateToUTC("01/02/2021", "dd/MM/yyyy"))
    }

    @Test(expected = DateTimeParseException::class)
    fun dateNotMatchingThePatternIsRefused() {
        // The input's dots do not match the dashes of the pattern, so parsing throws.
        DateUtils.parseStringDateToUTC("15.09.2009", "yyyy-MM-dd")
    }

    @Test
    fun gcdAndLcm() {
        assertEquals(6, gcd(12, 18))
        // A zero argument returns the other number, and two zeros give 0.
        assertEquals(7, gcd(7, 0))
        assertEquals(0, gcd(0, 0))
        assertEquals(4, listOf(8, 12, 20).gcd())
        // An empty list gives 0 for gcd and 1 for lcm.
        assertEquals(0, emptyList<Int>().gcd())
        assertEquals(12, listOf(4, 6).lcm())
        assertEquals(1, emptyList<Int>().lcm())
    }

    @Test
    fun quotingIsDoneOnce() {
        assertEquals("\"a\"", StringUtils.quote("a"))
        // A string that is already quoted is not quoted again.
        assertEquals("\"a\"", StringUtils.quote("\"a\""))
        assertNull(StringUtils.quote(null))
        // unquote removes only the outer pair and keeps the inner quotes.
        assertEquals("a \"b\" c", StringUtils.unquote("\"a \"b\" c\""))
        assertEquals("abc", StringUtils.unquote("abc"))
    }

    @Test
    fun compareIgnoresCaseAndSortsNullsLast() {
        assertEquals(0, StringUtils.compare("abc", "ABC"))
        assertTrue(StringUtils.compare("a", "b") < 0)
        // null sorts after any string.
        assertEquals(1, StringUtils.compare(null, "a"))
        assertEquals(-1, StringUtils.compare("a", null))
        assertEquals(0, StringUtils.compare(null, null))
    }

    @Test
    fun titleCase() {
        assertEquals("Hello World", StringUtils.toTitleCase("hELLO wORLD"))
        assertNull(StringUtils.toTitleCase(null))
    }
}
