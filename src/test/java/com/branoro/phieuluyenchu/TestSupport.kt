package com.branoro.phieuluyenchu

import android.app.AlertDialog
import android.os.Looper
import com.branoro.phieuluyenchu.host.ConvertServer
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfReaderContentParser
import com.itextpdf.text.pdf.parser.RenderListener
import com.itextpdf.text.pdf.parser.TextRenderInfo
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

const val CONVERT_URL_PROPERTY = "phieuluyenchu.convertUrl"

// The conversion stand-in, started once for the whole run; HttpClient is pointed at it.
val service: ConvertServer by lazy { ConvertServer().also { System.setProperty(CONVERT_URL_PROPERTY, it.url) } }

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

// A run of text drawn on page 1 of a PDF: its font's name, and where its baseline starts.
data class Drawn(val text: String, val font: String, val x: Float, val y: Float)

fun drawnText(path: String): List<Drawn> {
    val drawn = ArrayList<Drawn>()
    PdfReaderContentParser(PdfReader(path)).processContent(1, object : RenderListener {
        override fun renderText(info: TextRenderInfo) {
            val start = info.baseline.startPoint
            drawn += Drawn(info.text, info.font.postscriptFontName, start[0], start[1])
        }
        override fun beginTextBlock() {}
        override fun endTextBlock() {}
        override fun renderImage(info: com.itextpdf.text.pdf.parser.ImageRenderInfo) {}
    })
    return drawn
}
