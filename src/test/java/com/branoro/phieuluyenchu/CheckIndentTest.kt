/*
 * Checks CheckIndent's per-character offset lookup in its 4-li and 5-li forms. searchChar maps
 * exactly one key to an offset, and getArrayHieuChinh maps a comma-separated list to one offset
 * per item.
 */
package com.branoro.phieuluyenchu

import org.junit.Assert.assertEquals
import org.junit.Test

class CheckIndentTest {
    /**
     * The second constructor flag picks the grid table: false for 4-li and true for 5-li.
     */
    private val grid4li = CheckIndent(false, false)
    private val grid5li = CheckIndent(false, true)

    @Test
    fun eachGridHasItsOwnTable() {
        // The same letter gets a different offset in each grid, for example "b" gives -0.125 in
        // 4-li and -0.11 in 5-li.
        assertEquals(-0.125f, grid4li.searchChar("b"), 0f)
        assertEquals(-0.11f, grid5li.searchChar("b"), 0f)
        assertEquals(-0.25f, grid4li.searchChar("m"), 0f)
        assertEquals(-0.2f, grid5li.searchChar("m"), 0f)
        assertEquals(-0.13f, grid4li.searchChar("ư"), 0f)
        assertEquals(-0.1f, grid5li.searchChar("ư"), 0f)
    }

    @Test
    fun unknownEmptyOrOtherCaseKeysGiveZero() {
        // The lookup is exact and case-sensitive: an empty key, an unknown letter, an uppercase
        // letter, two letters or a padded key all give 0.
        for (key in listOf("", "z", "B", "bb", " b")) {
            assertEquals(0f, grid4li.searchChar(key), 0f)
        }
        assertEquals(0f, grid5li.searchChar("A"), 0f)
    }

    @Test
    fun arrayHieuChinhGivesOneValuePerCommaSeparatedItem() {
        // Items are trimmed around the commas, so " m " still finds "m", and an unknown item keeps
        // its place with a 0.
        assertEquals(listOf(-0.125f, -0.25f, 0f), grid4li.getArrayHieuChinh("b, m ,x"))
        assertEquals(listOf(-0.11f, -0.2f, 0f), grid5li.getArrayHieuChinh("b, m ,x"))
        // An empty list still yields one empty item, and so a single 0.
        assertEquals(listOf(0f), grid4li.getArrayHieuChinh(""))
    }
}
