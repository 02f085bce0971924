/*
 * Drives the writing-exercise screen through Robolectric and checks the requests it sends to the
 * local conversion service and the PDF it writes. Each test fills row cells, presses create, and
 * waits until the result dialog is showing. It then reads what was drawn on the sheet's first page
 * and the grid template behind it. The request log and the helpers come from the shared test
 * support.
 */
package com.branoro.phieuluyenchu

import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaiTapVietActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test starts on a freshly created screen.
     */
    private val screen = Robolectric.buildActivity(BaiTapVietActivity::class.java).setup().get()
    private val path = sheet("baitapviet.pdf")

    init {
        requests
    }

    /**
     * Each table row holds the text cell at child 0 and the stroke-insert button at child 1.
     */
    private fun row(i: Int) = screen.findViewById<TableLayout>(R.id.tableLayout).getChildAt(i) as TableRow

    private fun cell(i: Int) = row(i).getChildAt(0) as EditText

    private fun create(): android.app.AlertDialog {
        screen.findViewById<Button>(R.id.btnCreateTV).performClick()
        return waitForDialog()
    }

    /**
     * The progress bar must be hidden again once the request has returned, on success and on
     * failure alike.
     */
    private fun progressHidden() = screen.findViewById<ProgressBar>(R.id.progressBar2).visibility == View.GONE

    // The texts drawn on the sheet, row by row from the top, each with the fonts of its copies.
    private fun rows() = drawnText(path).groupBy { it.y }.toSortedMap(reverseOrder()).values
        .map { copies -> copies.sortedBy { it.x }.let { it.first().text to it.map { c -> c.font } } }

    @Test
    fun wordsBecomeA4liSheetWithSampleThenTraceCopiesTopRowFirst() {
        cell(0).setText("Chữ")
        cell(2).setText("a")
        val dialog = create()
        assertEquals("Thành công", dialog.title())
        assertTrue(progressHidden())
        // Every visible row is sent, joined by "|", with empty rows kept as empty fields. In 4-li
        // mode that makes seven fields: "Chữ", "", "a" and four more empty ones.
        assertEquals("Chữ||a||||", requests.last()["Text"])
        // With the capital checkbox left unchecked, the request carries capital type 1.
        assertEquals("1", requests.last()["CapitalType"])

        val sample = "DejaVuSans"
        val trace = "DejaVuSans-Oblique"
        // Each row draws one sample copy first, then trace copies to fill the row. The longer word
        // gets fewer copies: 3 in all for "Chữ" and 7 for "a".
        assertEquals(listOf("Chữ" to listOf(sample) + List(2) { trace }, "a" to listOf(sample) + List(6) { trace }), rows())
        // The default grid template is recognised by this fill-colour operator in its content.
        assertTrue(templateOf(path).contains("0.86 0.92 1 rg"))
        shareViewAndCancel(screen, dialog, path)
    }

    @Test
    fun chosenSampleCountAndCapitalType2() {
        val spinner = screen.findViewById<Spinner>(R.id.spinner1)
        assertEquals("Mặc định", spinner.selectedItem)
        // Index 0 is the default item; the sample count is taken from the selection that is chosen
        // here.
        spinner.setSelection(2)
        // Runs the spinner's posted selection callback before the sheet is created.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        screen.findViewById<CheckBox>(R.id.checkBox).performClick()
        cell(0).setText("a")
        create()
        assertEquals("2", requests.last()["CapitalType"])
        // With this choice the single row has 3 copies instead of the default 7.
        assertEquals(listOf(3), rows().map { it.second.size })
    }

    @Test
    fun grid5liShowsTheEighthRowAndUsesItsTemplate() {
        val grid5li = screen.findViewById<CheckBox>(R.id.checkBoxLuoi5Li)
        // The eighth row stays in the layout but is only shown in 5-li mode.
        assertEquals(View.INVISIBLE, row(7).visibility)
        grid5li.performClick()
        assertEquals(View.VISIBLE, row(7).visibility)
        cell(0).setText("Một")
        cell(7).setText("tám")
        create()
        // In 5-li mode the hidden eighth row is sent too, so the text has eight fields.
        assertEquals(8, requests.last()["Text"]!!.split("|").size)
        assertEquals(listOf("Một", "tám"), rows().map { it.first })
        assertTrue(templateOf(path).contains("0.88 0.97 0.86 rg"))

        grid5li.performClick()
        assertEquals(View.INVISIBLE, row(7).visibility)
        // Clears the earlier dialog so that waitForDialog returns only the one the next create
        // opens.
        ShadowAlertDialog.reset()
        create()
        // Back in 4-li mode the eighth row's "tám" is left out and the request drops to seven
        // fields.
        assertEquals("Một||||||", requests.last()["Text"])
        assertTrue(templateOf(path).contains("0.86 0.92 1 rg"))
    }

    @Test
    fun longWordSpillsIntoTheLockedNextRowDrawnInTraceFont() {
        cell(0).setText("Việt Nam ơi")
        // A word too long for one row is copied into the next row with a trailing "*", and that
        // row's cell and insert button are locked.
        assertEquals("Việt Nam ơi*", cell(1).text.toString())
        assertFalse(cell(1).isEnabled)
        assertFalse(row(1).getChildAt(1).isEnabled)
        create()
        // Index 1 is the second row from the top, which holds the copies that spilled over.
        val spilled = rows()[1]
        assertEquals("Việt Nam ơi", spilled.first)
        assertTrue(spilled.second.all { it == "DejaVuSans-Oblique" })

        // Once the word fits again, the next row is unlocked and its spilled copy is cleared.
        cell(0).setText("Việt Nam")
        assertTrue(cell(1).isEnabled)
        assertTrue(row(1).getChildAt(1).isEnabled)
        assertEquals("", cell(1).text.toString())
    }

    @Test
    fun insertPutsTheChosenStrokeInItsRowAndNoChoiceClearsIt() {
        // Child 1 of a row is its insert button, which opens the stroke picker.
        row(3).getChildAt(1).performClick()
        var picker = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Chọn nét cơ bản", shadowOf(picker).title)
        shadowOf(picker).clickOnItem(2)
        // The chosen stroke replaces the cell's text and is shown in the hp4h font; choosing it
        // also closes the picker.
        assertEquals("\u02ba", cell(3).text.toString())
        assertEquals(ResourcesCompat.getFont(screen, R.font.hp4h), cell(3).typeface)
        assertFalse(picker.isShowing)

        row(3).getChildAt(1).performClick()
        picker = ShadowAlertDialog.getLatestAlertDialog()
        // Item 0 stands for no stroke and empties the cell.
        shadowOf(picker).clickOnItem(0)
        assertEquals("", cell(3).text.toString())
    }

    @Test
    fun clearEmptiesEveryRow() {
        // The range 0..7 includes the hidden eighth row, so clearing also covers it.
        for (i in 0..7) cell(i).setText("x$i")
        screen.findViewById<Button>(R.id.btnXoaBTV).performClick()
        assertTrue((0..7).all { cell(it).text.isEmpty() })
    }

    @Test
    fun noWordGivesToastAndNoRequest() {
        // Compares the request count so the test can show that nothing reached the service.
        val before = requests.size
        screen.findViewById<Button>(R.id.btnCreateTV).performClick()
        assertEquals("Lỗi! Bạn chưa nhập bất kỳ chữ nào", ShadowToast.getTextOfLatestToast())
        assertEquals(before, requests.size)
    }

    @Test
    fun serviceOutOfReachShowsTheErrorDialog() {
        cell(0).setText("chữ")
        // The dialog is awaited inside the block, while the service still points at the closed
        // port.
        val dialog = withServiceOutOfReach { create() }
        assertEquals("Lỗi", dialog.title())
        assertTrue(dialog.message().endsWith("Kiểm tra kết nối Wifi, 3G"))
        assertTrue(progressHidden())
    }
}
