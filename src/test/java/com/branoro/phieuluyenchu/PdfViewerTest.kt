/*
 * Writes a two-page PDF with iText, opens it in PdfViewer and checks that one image appears per
 * page at that page's size. It then checks that Up starts the screen named in the extra and
 * finishes the viewer.
 */
package com.branoro.phieuluyenchu

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import com.itextpdf.text.Document
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.PdfWriter
import org.robolectric.fakes.RoboMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class PdfViewerTest {
    @Test
    fun showsEveryPageAndUpReturnsToTheScreenNamed() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "two.pdf")
        // The first page is A4; the page size set before newPage applies only to the second page,
        // which is A5.
        val document = Document(PageSize.A4)
        PdfWriter.getInstance(document, FileOutputStream(file))
        document.open()
        document.add(Paragraph("1"))
        document.setPageSize(PageSize.A5)
        document.newPage()
        document.add(Paragraph("2"))
        document.close()

        val intent = Intent(RuntimeEnvironment.getApplication(), PdfViewer::class.java)
            .putExtra("filePathPdf", file.path)
            .putExtra("ParentClassSource", PoemActivity::class.java.name)
        val viewer = Robolectric.buildActivity(PdfViewer::class.java, intent).setup().get()
        val pages = viewer.findViewById<LinearLayout>(R.id.pdfPages)
        assertEquals(2, pages.childCount)
        val sizes = (0..1).map { ((pages.getChildAt(it) as ImageView).drawable as BitmapDrawable).bitmap.let { b -> b.width to b.height } }
        // Bitmaps take each page's size in points, so A4 gives 595 by 842 and A5 gives 420 by 595.
        assertEquals(listOf(595 to 842, 420 to 595), sizes)

        // Up must be handled, returning true, and must start the screen named in
        // ParentClassSource.
        assertTrue(viewer.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertEquals(PoemActivity::class.java.name, shadowOf(viewer).nextStartedActivity.component!!.className)
        assertTrue(viewer.isFinishing)
    }
}
