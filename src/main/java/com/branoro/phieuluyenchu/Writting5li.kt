/*
 * Builds a one-page A4 PDF writing sheet on external storage and returns its path. Each public
 * drawing method first calls openDocumet, which opens the writer, stamps page 1 of a bundled
 * template PDF as the background and loads three embedded fonts. The method then places text on
 * rows spaced sizeOly plus sizeHieuChinh points apart and closes the document. The iText Document
 * is created once per instance and closed at the end of every drawing method, so one instance
 * yields one sheet. The cursor fields _line, _left and widthWord are shared by drawHeaderDV,
 * drawContentDV and drawFooterDV, which drawDoanVan2 calls in that order.
 */
package com.branoro.phieuluyenchu

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.ColumnText
import com.itextpdf.text.pdf.PdfContentByte
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * soChumau, when above zero, caps how many copies drawTapViet2Ly repeats on a row. fileName is
 * both the output name and the cache name of the copied template.
 */
class Writting5li(fileName: String, soChumau : Int, var context: Context) : Application(), ITapViet {
    val document : Document = Document(PageSize.A4)
    lateinit var writer : PdfWriter
    lateinit var cb : PdfContentByte
    var dirName  = "GiayA4"
    lateinit var fontSchoolnet : BaseFont
    lateinit var fontSchoolnetTD : BaseFont
    lateinit var fontHp4h  : BaseFont
    var filePathPdf : String = ""
    //get width, height of page
    var widthPage = 0f
    var heigthPage = 0f
    var widthWord = 0f
    //Khai báo kích thước (đúng với kích thước mực trên vở)
    val sizeOly = 36.1f
    val sizeChu1Ly = 19.35f
    val sizeChu1LyNew = 18.2f
    val sizeChu2Ly = 36.0f
    val sizeHieuChinh = 0.125f
    val leftWorkSpace = 44.5f
    /**
     * Evaluates to 595 - 44.5 = 550.5. It is used as the right edge (an x coordinate) of every
     * ColumnText, not as a width.
     */
    val widthWorkSpace = PageSize.A4.width - leftWorkSpace
    /**
     * Rows are measured down from this y value: row n has its baseline at heightFromBottom -
     * (n+1)*(36.1+0.125), so row 0 sits at 641.175 and row 1 at 604.95.
     */
    val heightFromBottom = 677.4f
    var _line = 0
    /**
     * Starts one cell right of the margin, so the first line of a paragraph is indented by one
     * square.
     */
    var _left = leftWorkSpace + sizeOly
    lateinit var fileNamePdf : String
    var soChumau : Int
    init {
        fileNamePdf = fileName
        this.soChumau = soChumau
    }


    @SuppressLint("ResourceType")
    fun openDocumet(fileName : String) {
        val dir  = File(Environment.getExternalStorageDirectory().absolutePath + "/" + dirName)
        // mkdir creates only this single directory under the storage root.
        if (!dir.exists()) dir.mkdir()
        filePathPdf = Environment.getExternalStorageDirectory().absolutePath + "/" + dirName + "/" + fileName
        this.writer = PdfWriter.getInstance(document, FileOutputStream(this.filePathPdf))
        document.open()
        this.cb =  writer.directContent
        widthPage = PageSize.A4.width
        heigthPage = PageSize.A4.height
        // The template is copied from the raw resource into a cache file and then read back
        // through PdfReader; the cache file reuses the output file's name.
        val file = File(context.cacheDir, fileName)
        var inputStream = context.resources.openRawResource(R.raw.maugiay5li)
        val content: ByteArray = inputStream.readBytes()
        val o = FileOutputStream(file)
        o.write(content)
        inputStream.close()
        o.close()
        val inputStreamF = FileInputStream(file)
        val reader = PdfReader(inputStreamF)
        val page = writer.getImportedPage(reader, 1)
        document.newPage()
        // Placed at the origin before any text, so all later text is drawn over the template grid.
        cb.addTemplate(page, 0f, 0f)
        // A font that fails to load is only reported in a Toast and stays uninitialised, so the
        // first later use of that lateinit font throws.
        try {
            //Font schoolnet
            var content: ByteArray
            inputStream = this.context.resources.openRawResource(R.font.schoolnet)
            content = inputStream.use { it.readBytes() }
            // The font bytes are passed in directly; the cache path only names the font, and no
            // file is written there.
            fontSchoolnet = BaseFont.createFont(File(context.cacheDir, "schoolnet.ttf").absolutePath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, content, null)
            //Font hp4h
            inputStream = this.context.resources.openRawResource(R.font.hp0014hbold)
            content = inputStream.use { it.readBytes() }
            fontHp4h = BaseFont.createFont(File(context.cacheDir, "hp4h.ttf").absolutePath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, content, null)
            //Font schoolnet TD
            inputStream = this.context.resources.openRawResource(R.font.scntd)
            content = inputStream.use { it.readBytes() }
            fontSchoolnetTD = BaseFont.createFont(File(context.cacheDir, "schoolnettd.ttf").absolutePath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, content, null)

        } catch (ex : Exception) {
            Toast.makeText(this.context,ex.message,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Lays out prose word by word on the template rows instead of through ColumnText. Without a
     * title, _line stays at its initial 0, so the text starts one row higher.
     */
    fun drawDoanVan2(strDoanVan : String , strTieuDe: String, strTacGia : String) : String? {
        openDocumet(this.fileNamePdf)
        if(strTieuDe.isNotEmpty()) drawHeaderDV(strTieuDe)
        drawContentDV(strDoanVan)
        if (strTacGia.isNotEmpty()) drawFooterDV(strTacGia)
        document.close()
        return this.filePathPdf
    }
    fun drawHeaderDV(strTieuDe: String) {
        // Sets the row cursor so that drawContentDV begins on row 1, below the centred title.
        _line = 1
        var ct = ColumnText(writer.directContent)
        ct.setSimpleColumn(leftWorkSpace,54f,widthWorkSpace,heightFromBottom)
        var font = Font(fontHp4h, sizeChu1Ly)
        var headerDV = Paragraph(strTieuDe,font)
        headerDV.setAlignment(Element.ALIGN_CENTER)
        ct.addElement(headerDV)
        ct . go () ;
    }
    fun drawContentDV(strDoanVan: String) {
        // Splits on runs of whitespace. Only trailing empty tokens are dropped, so leading
        // whitespace yields an empty first token of zero width.
        val listWord  = strDoanVan.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var firstWord = true
        var isDotLine = false
        // Right limit of a line: 595 - 44.5 = 550.5.
        var left = widthPage - leftWorkSpace
        listWord.forEach { word ->
            if (firstWord) {
                drawWord(word, _left,_line)
                widthWord = fontHp4h.getWidthPoint(word, sizeChu1LyNew)
                _left +=widthWord
                firstWord = false
            }
            else {
                // Measured with the leading space, because that is how a mid-line word is drawn.
                widthWord = fontHp4h.getWidthPoint(" " + word, sizeChu1LyNew)

                // A lone "#" is a paragraph mark. It moves to the next row with the one-cell
                // indent and is not drawn itself; the word after it is drawn without a leading
                // space.
                if (word == "#") { //Bat dau doan
                    _line++
                    _left = leftWorkSpace + 0f + sizeOly
                    isDotLine =true
                }
                else {
                // Wraps when the word would pass 550.5. For example, with _left = 500 and a width
                // of 60, 550.5 - 560 < 0, so the word goes to the next row at the left margin with
                // no indent.
                if (left - (_left + widthWord ) < 0) {
                    _line ++
                    _left = leftWorkSpace
                    drawWord(word, _left,_line)
                    widthWord = fontHp4h.getWidthPoint(word, sizeChu1LyNew)
                    _left += widthWord
                }
                else {
                    if (isDotLine == true) {
                        drawWord(word, _left, _line)
                        widthWord = fontHp4h.getWidthPoint(word, sizeChu1LyNew)
                        _left += widthWord
                        isDotLine = false
                    }
                    else {
                        drawWord(" " + word, _left, _line)
                        _left += widthWord
                    }
                }
                }
            }

        }
    }

    /**
     * Right-aligns the author so that the text ends one cell before the right margin, leaving one
     * empty row below the last content row.
     */
    fun drawFooterDV(strTacGia : String) {
        val strTacGiaTrim = strTacGia.trim()
        cb.saveState()
        cb.beginText()
        // Worked example: author width 100 gives x = 595 - 44.5 - 36.1 - 100 = 414.4.
        var widthalign = widthPage - leftWorkSpace - sizeOly - fontHp4h.getWidthPoint(strTacGiaTrim,sizeChu1LyNew)
        // Uses _line + 2, which skips one row after the last row written by drawContentDV.
        val hTopWorkspace = heightFromBottom - ((_line+2)*sizeOly + (_line + 2)*sizeHieuChinh)
        cb.moveText(widthalign,hTopWorkspace)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(strTacGiaTrim)
        cb.endText()
        cb.restoreState()
    }

    fun drawWord(word : String, left: Float , line: Int) {
        cb.saveState()
        cb.beginText()
        val hTopWorkspace = heightFromBottom - ((line+1)*sizeOly + (line + 1)*sizeHieuChinh)
        cb.moveText(left,hTopWorkspace)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(word)
        cb.endText()
        cb.restoreState()
    }
    /**
     * Lets iText flow the title, the indented paragraph and the author inside the rectangle from
     * (44.5, 54) to (550.5, 677.4). Unlike drawDoanVan2, it rejects empty text with a Toast and
     * returns null.
     */
    fun drawDoanVan(strDoanVan : String , strTieuDe: String, strTacGia : String) : String? {
        if (strDoanVan.isEmpty()) {
            Toast.makeText(this.context,"Lỗi! chưa nhập đoạn văn",Toast.LENGTH_LONG).show()
            return null
        }
        openDocumet(this.fileNamePdf)
        var ct = ColumnText(writer.directContent)
        ct.setSimpleColumn(leftWorkSpace,54f,widthWorkSpace,heightFromBottom)
        //Tạo tiêu đề đoạn văn
        if (strTieuDe.isNotEmpty()) {
            var font = Font(fontHp4h, sizeChu1Ly)
            var phrase = Paragraph(strTieuDe,font)
            phrase.setAlignment(Element.ALIGN_CENTER)
            ct.addElement(phrase)
        }
        // khởi tạo đoạn văn
        var font = Font(fontHp4h, sizeChu1Ly)
        var indentDv = Paragraph(strDoanVan,font)
        indentDv.setFirstLineIndent(sizeOly) //Indent đầu dòng
        ct.addElement(indentDv)
        //Tạo tác giả doạn văn
        if (strTacGia.isNotEmpty()) {
            var font = Font(fontHp4h, sizeChu1Ly)
            var PhraseTacGia = Paragraph(strTacGia,font)
            PhraseTacGia.setAlignment(Element.ALIGN_RIGHT)
            // Keeps the right-aligned author one cell away from the column's right edge.
            PhraseTacGia.setIndentationRight(sizeOly) //Khoảng cách thụt vào của Paragrah
            ct.addElement(PhraseTacGia)
        }
        ct.go();
        document.close()
        Toast.makeText(this.context,"Doan van da thuc hien",Toast.LENGTH_LONG).show()
        return this.filePathPdf
    }

    fun drawDoanTho(strDoanTho : String) : String {
        // Each "|" becomes a line break, so every verse is centred as its own line within one
        // paragraph.
        val strDoanThopdf = strDoanTho.replace("|",System.getProperty("line.separator"),false)
        openDocumet(this.fileNamePdf)
        var ct = ColumnText(writer.directContent)
        ct.setSimpleColumn(leftWorkSpace,54f,widthWorkSpace,heightFromBottom)
        var font = Font(fontHp4h, sizeChu1Ly)
        var phrase = Paragraph(strDoanThopdf, font)
        phrase.setAlignment(Element.ALIGN_CENTER)
        ct.addElement(phrase)
        ct . go () ;
        document.close()
        return this.filePathPdf
    }

    /**
     * Places each "|"-separated verse on rows 0, 1, 2 and so on, each centred by drawCauTho.
     */
    fun drawDoanTho2(strDoanTho : String) : String {
        openDocumet(this.fileNamePdf)
        val arrayCauTho = strDoanTho.split("|")
        var i  = 0
        arrayCauTho.forEach {
            val widthCauTho = fontHp4h.getWidthPoint(it,sizeChu1LyNew)
            drawCauTho(it,widthCauTho,i)
            i++
        }
        document.close()
        return this.filePathPdf
    }

    /**
     * Places a poem with an optional title on row 0 and the author on the row right after the last
     * verse. Verses are measured trimmed, in a first pass, before anything is drawn.
     */
    fun drawDoanTho3(strDoanTho : String , strTieuDe: String, strTacGia : String, isLucBat : Boolean = true) : String {
        openDocumet(this.fileNamePdf)
        var maxWidthLine = 0f
        var line = 1
        val arrayCauTho = strDoanTho.split("#")
        // This local value shadows the field and means usable width: 595 - 2*44.5 = 506.
        val widthWorkSpace = widthPage - leftWorkSpace*2
        var arrWidthCauTho = mutableListOf<Float>()
        arrayCauTho.forEach {
            //2. kiem tra 1 cau tho co nam vuot qua width page
            val widthCauTho = fontHp4h.getWidthPoint(it.trim(),sizeChu1LyNew)
            // Verses are split on "#". One wider than 506 points closes the document and throws an
            // exception naming its 1-based number.
            if (widthCauTho > widthWorkSpace) {
                document.close()
                throw Exception("Câu thơ thứ $line có nội dung quá dài")
            }
            //3 xac dinh max width
            if (widthCauTho > maxWidthLine ) maxWidthLine = widthCauTho
            arrWidthCauTho.add(widthCauTho)
            line++
        }
        //0. ve tieu de
        var start = 0
        if (strTieuDe.isNotEmpty()) {
            val widthTitle = fontHp4h.getWidthPoint(strTieuDe,sizeChu1LyNew)
            // Centres on the full page width; the title is measured untrimmed.
            val widthTitleShift = (widthPage - widthTitle)/2
            drawCauTho2(strTieuDe,widthTitleShift,0)
            start++
        }
        //1. sap xep ra giua file PDF
        // kiem tra xem la loc bat hay luc bat de canh giua
        line =0
        arrayCauTho.forEach {
            // For isLucBat each verse is centred on its own width; for example, width 300 gives
            // (595 - 300)/2 = 147.5.
            var widthCauThoShift = (widthPage - arrWidthCauTho[line])/2

            if (!isLucBat)
            {
                //0. xac dinh cu limit la bao nhieu
                var limitDoanTho = ((widthPage -maxWidthLine)/2 - leftWorkSpace)
                //1.Dua do dai tool ve don vi chanh de
                val numOfLimit = (limitDoanTho/sizeOly).toInt()
                //2. So khoang trong can place xung quanh ngat gan nhat la
                val widthShiftExactly = numOfLimit*sizeOly

                //1. khoanr cach can place dua tren dac tinh max width va min width
                widthCauThoShift = leftWorkSpace + widthShiftExactly
            }
            drawCauTho2(it.trim(),widthCauThoShift,start)
            start++
            line++
        }
        //2. Ve tac gia
        if (strTacGia.isNotEmpty()) {
            val widthTitle = fontHp4h.getWidthPoint(strTacGia,sizeChu1LyNew)
            // Centres the author within the right half of the page, inside the margin. For width
            // 100: 297.5 + (297.5 - 44.5 - 100)/2 = 374.
            val widthTitleShift = widthPage/2 + (widthPage/2 - leftWorkSpace - widthTitle)/2
            drawCauTho2(strTacGia,widthTitleShift,start)
        }
        document.close()
        return this.filePathPdf
    }

    fun drawCauTho2(cautho : String , paddingLeft: Float, line: Int) {
        cb.saveState()
        cb.beginText()
        val hTopWorkspace = heightFromBottom - ((line+1)*sizeOly + (line + 1)*sizeHieuChinh)
        cb.moveText(paddingLeft,hTopWorkspace)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(cautho)
        cb.endText()
        cb.restoreState()
    }

    /**
     * Centres a verse within 550.5 points, shifted right by one cell; width 200 gives (550.5 -
     * 200)/2 + 36.1 = 211.35. A verse that is too wide closes the document, with any verses
     * already drawn, before throwing.
     */
    fun drawCauTho(cautho : String , widthCauTho: Float, line: Int) {
        val widthWorkSpace = (widthPage - leftWorkSpace)
        if (widthCauTho > widthWorkSpace) {
            document.close()
            throw Exception("Lỗi Câu thơ quá dài")
        }
        else {
            cb.saveState();
            cb.beginText();
            val widthanCus = (widthWorkSpace - widthCauTho)/2 + sizeOly
            val hTopWorkspace = heightFromBottom - ((line+1)*sizeOly + (line + 1)*sizeHieuChinh)
            cb.moveText(widthanCus,hTopWorkspace)
            cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
            cb.showText(cautho)
            cb.endText();
            cb.restoreState();
        }
    }

    /**
     * Fills rows with repeated copies of each string for tracing practice. The array is reversed
     * and placed from y = 101 upward in steps of two cells (72.45 points), so the first string
     * ends up highest. Empty strings still consume a row pair.
     */
    override fun drawTapViet2Ly(arrText: Array<String> , lstHieuChinh : ArrayList<Float>): String {
        openDocumet(this.fileNamePdf)
        var hChuEng = 101f
        var pos = -1

        var arrTextReverse = arrText.reversedArray()
        try {
            arrTextReverse.forEach { it ->
                var textVietThLapTrim : String
                // A string containing "*" anywhere loses its last character, and all its copies
                // use the second font.
                if (it.isNotEmpty() && it.indexOf("*") != -1)      textVietThLapTrim = it.substring(0, it.length - 1)
                else    textVietThLapTrim = it

                // Width expressed in cells; the size is 36.4 points while the cell is 36.1.
                var widthTextV = fontSchoolnet.getWidthPoint(textVietThLapTrim, sizeChu2Ly + 0.4f)/sizeOly

                //Laysoderong can lap
                var soOlyThapDan = widthTextV.toInt()
                var dobihut = widthTextV - soOlyThapDan
                // Rounds up only past a quarter cell. For example, 80 points gives 2.216 cells, so
                // 2 cells are used; 2.3 cells would become 3.
                if (dobihut > 0.25) soOlyThapDan++
                //Tao khoang cach theo lap phan 1
                var khoangCachLap1Phan = sizeOly*soOlyThapDan
                //Tao Khoang cach theo lap phan 2
                if (khoangCachLap1Phan % sizeOly  > 0) khoangCachLap1Phan = ((soOlyThapDan+1)* sizeOly)
                // Each copy takes its cell count plus one empty cell. The 2-cell example gives
                // 72.2 + 36.1 = 108.3.
                var khoangCachLapefnal = khoangCachLap1Phan + sizeOly

                //Tao khoang cach tu Ly tho 0
                var soDongChau = ((widthPage - 2*leftWorkSpace- sizeOly)/khoangCachLapefnal).toInt()
                // A soChumau cap yields soChumau + 1 copies, one more than the cap, counting the
                // first copy.
                if(this.soChumau > 0 && soDongChau > this.soChumau) {
                    soDongChau = this.soChumau
                    soDongChau ++ //Them 1 o chu cai mau dinh v
                }
                var widthChau = leftWorkSpace + sizeOly + 0.285f

                ///Ve hieu chinh mau chu
                var voffsetHieuChinh = lstHieuChinh.get(arrText.indexOf(it)) * sizeOly

                //ve chu ly +4
                if (it.isNotEmpty()) {
                    // Runs from -1 to soDongChau - 2, that is soDongChau copies; i = -1 is the
                    // first copy at x = 80.885.
                    for (i in -1 ..(soDongChau - 2)) {
                        cb.saveState()
                        cb.beginText()
                        // Adds 0.125 points per cell crossed, so the copies stay aligned with the
                        // template squares. For the 2-cell example, the second copy is at 80.885 +
                        // 108.3 + 0.375 = 189.56.
                        var widthForlap = widthChau + (i+1)* khoangCachLapefnal + ((i+1)*(soOlyThapDan + 1) *sizeHieuChinh)
                        var hTopWorkspace = hChuEng + sizeOly*((pos+1)*2) + ((pos+1)*2)*sizeHieuChinh

                        cb.moveText(widthForlap + voffsetHieuChinh,hTopWorkspace)
                        // Only the first copy of a string without "*" uses fontSchoolnet; every
                        // other copy uses fontSchoolnetTD.
                        if (i != -1 || it.indexOf("*") != -1) {
                            cb.setFontAndSize(fontSchoolnetTD, sizeChu2Ly +0.4f)
                        }
                        else {
                            cb.setFontAndSize(fontSchoolnet, sizeChu2Ly+0.4f)
                        }
                        cb.showText(textVietThLapTrim.trim())
                        cb.endText()
                        cb.restoreState()
                    }
                }
                // Counts empty strings too, so each one leaves its row pair blank.
                pos = pos + 1
            }
        }
        catch ( ex : Exception) {
            Toast.makeText(this.context,ex.message,Toast.LENGTH_LONG).show()
            // The partial sheet is closed and the failure passed on to the caller's error dialog.
            document.close()
            throw ex
        }
        document.close()
        return this.filePathPdf
    }
}
