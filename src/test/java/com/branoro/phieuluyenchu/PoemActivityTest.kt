/*
 * Drives the poem screen: it fills the title, poem and author, presses create and checks the
 * request and the layout drawn on the sheet. The centred layout is tested against the one that
 * aligns every verse to a grid edge, and so are the refusals for an over-long verse and an empty
 * poem. The positions assume a 595-point page with 28.5-point grid cells starting at 66.5.
 */
package com.branoro.phieuluyenchu

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PoemActivityTest {
    private val screen = Robolectric.buildActivity(PoemActivity::class.java).setup().get()
    /**
     * Four verses that alternate six and eight words.
     */
    private val verses = listOf("Trong đầm gì đẹp bằng sen", "Lá xanh bông trắng lại chen nhị vàng",
        "Nhị vàng bông trắng lá xanh", "Gần bùn mà chẳng hôi tanh mùi bùn")

    init {
        requests
    }

    private fun fill(title: String, poem: String, author: String) {
        screen.findViewById<EditText>(R.id.txtTieuDeTho).setText(title)
        screen.findViewById<EditText>(R.id.txtDoanTho).setText(poem)
        screen.findViewById<EditText>(R.id.txtTacGiaTho).setText(author)
    }

    private fun create(): android.app.AlertDialog {
        // Clears the earlier dialogs so that each create waits for its own, since one test opens
        // several.
        ShadowAlertDialog.reset()
        screen.findViewById<Button>(R.id.btnThucHienPoem).performClick()
        return waitForDialog()
    }

    @Test
    fun lucBatVersesAreEachCentred() {
        fill("Ca dao", verses.joinToString("\n"), "Dân gian")
        val dialog = create()
        val path = sheet("Ca_dao.pdf")
        // Verses are joined by "#", then the title and author follow, separated by "|".
        assertEquals(verses.joinToString("#") + "|Ca dao|Dân gian", requests.last()["Text"])
        val drawn = drawnText(path)
        assertEquals(listOf("Ca dao") + verses + "Dân gian", drawn.map { it.text })
        // Every line except the author's is centred on 297.5.
        assertTrue(drawn.dropLast(1).all { abs((it.x + it.endX) / 2 - 297.5f) < 1 })
        // Title, four verses and author each get their own baseline: six in all.
        assertEquals(6, drawn.map { it.y }.distinct().size)
        shareViewAndCancel(screen, dialog, path)
    }

    @Test
    fun otherLayoutPutsAllVersesOnOneGridEdge() {
        screen.findViewById<RadioButton>(R.id.radioTheThoKhac).performClick()
        fill("", verses.joinToString("\n"), "")
        create()
        val drawn = drawnText(sheet("Trong_đầm_.pdf"))
        assertEquals(verses, drawn.map { it.text })
        // In the other layout every verse starts at the same x.
        assertEquals(1, drawn.map { it.x }.distinct().size)
        // That x, less the 66.5 margin, is a whole number of 28.5 cells.
        val cells = (drawn[0].x - 66.5f) / 28.5f
        assertEquals(cells.toInt().toFloat(), cells, 0.01f)
        // The edge is where the widest verse would start centred, moved left onto the grid.
        val centred = (595 - drawn.maxOf { it.endX - it.x }) / 2
        assertTrue(drawn[0].x <= centred && drawn[0].x > centred - 28.5f)
    }

    @Test
    fun tooLongVerseIsNamedAndEmptyPoemIsRefusedWithTheScreenStillUsable() {
        // The second verse holds all four verses joined, and the error names it by its position,
        // 2.
        fill("", verses[0] + "\n" + verses.joinToString(" "), "")
        var dialog = create()
        assertEquals("Lỗi", dialog.title())
        assertTrue(dialog.message().endsWith("Câu thơ thứ 2 có nội dung quá dài"))

        fill("Tiêu đề", "  ", "Tác giả")
        dialog = create()
        assertEquals("Bạn chưa nhập nội dung đoạn thơ", dialog.message())
        // The empty-poem refusal also shows the toast "Loi".
        assertEquals("Loi", ShadowToast.getTextOfLatestToast())

        // Clearing the form and then creating a valid poem shows that the screen still works after
        // both refusals.
        screen.findViewById<Button>(R.id.btnXoaFormTho).performClick()
        for (id in listOf(R.id.txtTieuDeTho, R.id.txtDoanTho, R.id.txtTacGiaTho)) {
            assertEquals("", screen.findViewById<EditText>(id).text.toString())
        }
        fill("", verses[0], "")
        assertEquals("Thành công", create().title())
    }

    @Test
    fun serviceOutOfReachShowsTheErrorDialog() {
        fill("", verses[0], "")
        val dialog = withServiceOutOfReach { create() }
        assertEquals("Lỗi", dialog.title())
        assertTrue(dialog.message().endsWith("Kiểm tra kết nối Wifi, 3G"))
        // The progress bar is hidden again after the failed request.
        assertEquals(View.GONE, screen.findViewById<ProgressBar>(R.id.progressBarTho).visibility)
    }
}
