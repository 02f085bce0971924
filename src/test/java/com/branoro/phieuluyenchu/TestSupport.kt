package com.branoro.phieuluyenchu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import android.widget.LinearLayout
import com.branoro.phieuluyenchu.host.ConvertServer
import com.itextpdf.text.pdf.PRStream
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfReaderContentParser
import com.itextpdf.text.pdf.parser.RenderListener
import com.itextpdf.text.pdf.parser.TextRenderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

const val CONVERT_URL_PROPERTY = "phieuluyenchu.convertUrl"

// The parameters of each request the conversion stand-in answered. The stand-in is started once
// for the whole run and HttpClient is pointed at it; Robolectric loads this file again in each
// sandbox, so its log is kept in the system properties, which all of them share.
@Suppress("UNCHECKED_CAST")
val requests: List<Map<String, String>> by lazy {
    System.getProperties().getOrPut("phieuluyenchu.test.requests") {
        ConvertServer().also { System.setProperty(CONVERT_URL_PROPERTY, it.url) }.requests
    } as List<Map<String, String>>
}

// Runs the main looper until the request in await { } has come back and the block has gone on.
fun <T> waitFor(what: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        Thread.sleep(20)
    }
    fail("timed out")
    throw AssertionError()
}

fun waitForDialog(): AlertDialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() as AlertDialog? }

fun AlertDialog.title(): String = shadowOf(this).title.toString()

fun AlertDialog.message(): String = shadowOf(this).message.toString()

// A run of text drawn on page 1 of a PDF: its font's name, where its baseline starts and ends.
data class Drawn(val text: String, val font: String, val x: Float, val y: Float, val endX: Float)

fun drawnText(path: String): List<Drawn> {
    val drawn = ArrayList<Drawn>()
    PdfReaderContentParser(PdfReader(path)).processContent(1, object : RenderListener {
        override fun renderText(info: TextRenderInfo) {
            val start = info.baseline.startPoint
            val end = info.baseline.endPoint
            drawn += Drawn(info.text, info.font.postscriptFontName.substringAfter("+"), start[0], start[1], end[0])
        }
        override fun beginTextBlock() {}
        override fun endTextBlock() {}
        override fun renderImage(info: com.itextpdf.text.pdf.parser.ImageRenderInfo) {}
    })
    return drawn
}

// The content of the template page imported behind page 1.
fun templateOf(path: String): String {
    val xobjects = PdfReader(path).getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT)
    return String(PdfReader.getStreamBytes(PdfReader.getPdfObject(xobjects.get(xobjects.keys.first())) as PRStream))
}

fun sheet(name: String) = Environment.getExternalStorageDirectory().absolutePath + "/GiayA4/" + name

// From a success dialog: "Chia sẻ" starts the share chooser and "Xem file" the viewer, both on
// the sheet, then "Cancel" closes the dialog.
fun shareViewAndCancel(screen: Activity, dialog: AlertDialog, path: String) {
    assertEquals("Thành công", dialog.title())
    // FileProvider keeps the storage root of the first test that used it; each test has its own.
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    val chooser = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    assertEquals("application/pdf", send.type)
    val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
    assertEquals("content://com.branoro.phieuluyenchu.provider/GiayA4/" + Uri.encode(path.substringAfterLast("/")), uri.toString())

    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
    val view = shadowOf(screen).nextStartedActivity
    assertEquals(PdfViewer::class.java.name, view.component!!.className)
    assertEquals(path, view.getStringExtra("filePathPdf"))
    assertEquals(screen.javaClass.name, view.getStringExtra("ParentClassSource"))
    val viewer = Robolectric.buildActivity(PdfViewer::class.java, view).setup().get()
    assertEquals(1, viewer.findViewById<LinearLayout>(R.id.pdfPages).childCount)

    assertTrue(dialog.isShowing)
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertFalse(dialog.isShowing)
}
