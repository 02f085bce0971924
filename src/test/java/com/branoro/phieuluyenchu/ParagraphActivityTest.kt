/*
 * Drives the paragraph screen: it fills the title, text and author fields, presses create and
 * waits for the dialog. It then checks the request sent and where each word was drawn on the saved
 * sheet. Positions are PDF points on an A4 page 595 wide, with y growing upward.
 */
package com.branoro.phieuluyenchu

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ParagraphActivityTest {
    private val screen = Robolectric.buildActivity(ParagraphActivity::class.java).setup().get()
    /**
     * The baseline step between two drawn lines that the asserts below expect: 28.5 plus 0.48, or
     * 28.98.
     */
    private val row = 28.5f + 0.48f

    init {
        requests
    }

    private fun fill(title: String, text: String, author: String) {
        screen.findViewById<EditText>(R.id.txtTieuDe).setText(title)
        screen.findViewById<EditText>(R.id.txtDoanVan).setText(text)
        screen.findViewById<EditText>(R.id.txtTacGia).setText(author)
    }

    private fun create(): android.app.AlertDialog {
        screen.findViewById<Button>(R.id.btnThucHien).performClick()
        return waitForDialog()
    }

    @Test
    fun paragraphsBecomeASheetWithTitleTextAndAuthor() {
        fill("Mẹ của em", "Mẹ em là cô giáo.\nEm yêu mẹ.", "Nguyễn An")
        val dialog = create()
        val path = sheet("Mẹ_của_em.pdf")
        // Newlines become " # ", and the request carries text, title and author in that order,
        // joined by "|".
        assertEquals("Mẹ em là cô giáo. # Em yêu mẹ.|Mẹ của em|Nguyễn An", requests.last()["Text"])
        val drawn = drawnText(path)
        // Each word after the first in a line is drawn as its own run with a leading space, and a
        // paragraph break starts a new line.
        assertEquals(listOf("Mẹ của em", "Mẹ", " em", " là", " cô", " giáo.", "Em", " yêu", " mẹ.", "Nguyễn An"), drawn.map { it.text })
        val title = drawn[0]
        // The title is centred on 297.5, half of the 595-point page width.
        assertTrue(abs((title.x + title.endX) / 2 - 297.5f) < 1)
        val firstLine = drawn.subList(1, 6)
        // A paragraph's first line starts at 95, one 28.5 cell further right than the wrapped
        // lines at 66.5.
        assertEquals(95f, firstLine[0].x, 0.1f)
        assertTrue(firstLine.all { it.y == firstLine[0].y } && firstLine[0].y < title.y)
        val second = drawn[6]
        assertEquals(95f, second.x, 0.1f)
        assertEquals(firstLine[0].y - row, second.y, 0.1f)
        val author = drawn.last()
        // The author line is right-aligned to end at 500.
        assertEquals(500f, author.endX, 0.5f)
        // The author sits one line step below the last text line.
        assertEquals(second.y - row, author.y, 0.1f)
        assertTrue(File(path).exists())
        shareViewAndCancel(screen, dialog, path)
    }

    @Test
    fun longTextWrapsAtTheMarginAndFileIsNamedFromTheText() {
        // With no title, the file is named from the first ten characters of the text, with spaces
        // turned into underscores: "chữ chữ ch".
        fill("", List(40) { "chữ" }.joinToString(" "), "")
        create()
        val drawn = drawnText(sheet("chữ_chữ_ch.pdf"))
        assertEquals(40, drawn.size)
        // No word may run past the right margin at 595 - 66.5 = 528.5.
        assertTrue(drawn.all { it.endX <= 595 - 66.5f })
        val wrapped = drawn.drop(1).filter { abs(it.x - 66.5f) < 0.1f }
        assertTrue(wrapped.isNotEmpty())
        assertTrue(wrapped.all { it.text == "chữ" })
        // Every wrapped line adds one baseline to the first line's, so the distinct baselines
        // number wrapped + 1.
        assertEquals(wrapped.size + 1, drawn.map { it.y }.distinct().size)
    }

    @Test
    fun emptyTextIsRefusedAndClearEmptiesTheForm() {
        val before = requests.size
        // Blank text is refused before any request is sent, and the title and author do not change
        // that.
        fill("Tiêu đề", " \n ", "Tác giả")
        val dialog = create()
        assertEquals("Lỗi", dialog.title())
        assertEquals("Bạn chưa nhập nội dung của đoạn văn bản!", dialog.message())
        assertEquals(before, requests.size)

        screen.findViewById<Button>(R.id.btnHuyBo).performClick()
        for (id in listOf(R.id.txtTieuDe, R.id.txtDoanVan, R.id.txtTacGia)) {
            assertEquals("", screen.findViewById<EditText>(id).text.toString())
        }
    }

    @Test
    fun serviceOutOfReachShowsTheErrorDialog() {
        fill("", "Em yêu mẹ.", "")
        val dialog = withServiceOutOfReach { create() }
        assertEquals("Lỗi", dialog.title())
        assertTrue(dialog.message().endsWith("Kiểm tra kết nối Wifi, 3G"))
        assertEquals(View.GONE, screen.findViewById<ProgressBar>(R.id.progressBar1).visibility)
    }
}
