/*
 * Renders each page of a PDF file into a bitmap and stacks one ImageView per page, in page order,
 * in a vertical container. The file path and the screen to go back to both come from the starting
 * Intent's extras. Android's PdfRenderer reads the file, and all pages are drawn in onCreate
 * before the screen shows. Up rebuilds an Intent to the named parent screen rather than relying on
 * the task's back stack.
 */
package com.branoro.phieuluyenchu

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

/**
 * Shows every page of the PDF named by the extra "filePathPdf". Up returns to the screen whose
 * class name the extra "ParentClassSource" holds.
 */
class PdfViewer : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val pages = findViewById<LinearLayout>(R.id.pdfPages)
        // The path extra is read as it is and opened read-only; the renderer below draws from this
        // descriptor.
        val input = ParcelFileDescriptor.open(File(intent.getStringExtra("filePathPdf")), ParcelFileDescriptor.MODE_READ_ONLY)
        // use closes the renderer once every page has been drawn.
        PdfRenderer(input).use { renderer ->
            for (i in 0 until renderer.pageCount) {
                // PdfRenderer allows only one open page at a time, so each page is closed by use
                // before the next is opened.
                renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    // render draws only the page's content, so without a white fill any area the
                    // page leaves unpainted stays transparent.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    val image = ImageView(this)
                    // With the width matched to the parent, this lets the height follow the
                    // bitmap's aspect ratio.
                    image.adjustViewBounds = true
                    image.setImageBitmap(bitmap)
                    pages.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        // Class.forName needs the full class name; the screens that open the viewer pass their own
        // javaClass.name.
        val parent = Intent(this, Class.forName(intent.getStringExtra("ParentClassSource")))
        // CLEAR_TOP goes back to an existing instance of the parent screen and drops what lies
        // above it, instead of stacking a second copy.
        parent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(parent)
        finish()
        return true
    }
}
