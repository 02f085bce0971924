// Stand-in, under Robolectric, for the platform PDF renderer (android.graphics.pdf.PdfRenderer),
// whose native part Robolectric lacks; a renderer is not rebuilt. It reads the real page count and
// page sizes of the file (with iText) and renders a plain white page. Registered for every run in
// src/test/resources/robolectric.properties.
package com.branoro.phieuluyenchu.host

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.itextpdf.text.pdf.PdfReader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject lateinit var realRenderer: PdfRenderer
    var pageSizes: List<Pair<Int, Int>> = emptyList()
    private var input: ParcelFileDescriptor? = null

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val reader = PdfReader(FileInputStream(input.fileDescriptor).readBytes())
        pageSizes = (1..reader.numberOfPages).map {
            val size = reader.getPageSize(it)
            Pair(size.width.toInt(), size.height.toInt())
        }
        reader.close()
    }

    @Implementation
    protected fun getPageCount(): Int = pageSizes.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index))

    // Like the real renderer, closing it closes its input.
    @Implementation
    protected fun close() {
        input?.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    var size = Pair(0, 0)

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<ShadowPdfRenderer>(renderer).pageSizes[index]
    }

    @Implementation
    protected fun getWidth(): Int = size.first

    @Implementation
    protected fun getHeight(): Int = size.second

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    protected fun close() {}
}
