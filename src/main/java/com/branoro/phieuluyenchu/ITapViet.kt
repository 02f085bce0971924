/*
 * Declares one drawing call that takes text lines plus a float list of the kind
 * CheckIndent.getArrayHieuChinh builds, returns a String, and may throw iText DocumentException or
 * IOException.
 */
package com.branoro.phieuluyenchu

import com.itextpdf.text.DocumentException
import java.io.IOException

interface ITapViet {
    @Throws(DocumentException::class, IOException::class)
    fun drawTapViet2Ly(arrText: Array<String>,lstHieuChinh: ArrayList<Float>): String
}
