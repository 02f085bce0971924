/*
 * Builds A4 writing-practice PDF sheets. Each public draw method calls openDocumet, writes text
 * onto a page that carries an imported template, closes the document and returns the output path.
 * openDocumet has to run first because it sets writer, cb and the three fonts that every drawing
 * helper uses. Text is placed in one of two ways: as ColumnText flow inside one fixed column, or
 * at absolute coordinates on a row grid whose pitch is sizeOly plus sizeHieuChinh, counted down
 * from heightFromBottom. The fields _line and _left carry the cursor from drawHeaderDV through
 * drawContentDV to drawFooterDV.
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
import com.itextpdf.text.pdf.PdfImportedPage
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * fileName becomes the output file name and soChumau caps the copies per row in drawTapViet2Ly.
 * context supplies raw resources, the cache directory and Toasts. The shared Document is created
 * once per instance and closed by every draw method.
 */
class Writting(fileName: String, soChumau: Int, context: Context): Application(), ITapViet {
    val document = Document(PageSize.A4)
    var dirName = "GiayA4"
    lateinit var writer: PdfWriter
    lateinit var cb: PdfContentByte
    lateinit var context:Context
    /**
     * Current grid row for the absolute-position methods. drawHeaderDV sets it to 1, and drawWord
     * and drawFooterDV read it.
     */
    var _line = 0
    /**
     * Horizontal cursor for drawContentDV. It starts at 66.5 + 28.5 = 95, so the first line is
     * indented by one cell.
     */
    var _left = 0f
    var widthWord = 0f
    lateinit var fileNamePdf :String
    var soChumau: Int = 0
    var filePathPdf:String=""
    lateinit var fontSchoolnet:BaseFont
    lateinit var fontSchoolnetTD:BaseFont
    lateinit var fontHp4h:BaseFont
    /**
     * Grid cell size in points. Adding sizeHieuChinh gives the row pitch of 28.98 used in every y
     * calculation.
     */
    val sizeOly = 28.5f
    val sizeChu1Ly = 19.35f
    val sizeChu1LyNew = 18.2f
    val sizeChu2Ly = 36f
    val sizeHieuChinh = 0.48f
    val leftWorkSpace = 66.5f
    /**
     * Right x edge of the flow column: 595 - 66.5 = 528.5 on A4.
     */
    val widthWorkSpace= PageSize.A4.width -leftWorkSpace
    /**
     * Top y of the writing area. Row n has its baseline at 677.4 - (n+1)*28.98, so row 0 sits at
     * 648.42.
     */
    val heightFromBottom = 677.4f
    var widthPage = 0f
    var heigthPage = 0f

    init {
        _left = leftWorkSpace + sizeOly
        this.context = context
        fileNamePdf = fileName
        this.soChumau = soChumau
    }

    @SuppressLint("ResourceType")
    fun openDocumet(fileName:String){
        // mkdir creates only the last folder level, directly under the external storage root.
        val dir = File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + dirName)
        if(! dir.exists())
          dir.mkdir()
        val filePath =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + dirName+ "/" + fileName
        filePathPdf = filePath

        writer = PdfWriter.getInstance(document,FileOutputStream(filePath))
        document.open()
        // cb is read only after open, because the direct content is what every later draw call
        // writes into.
        cb = writer.directContent
        widthPage = PageSize.A4.width
        heigthPage = PageSize.A4.height

        // Copy the template PDF from resources into the cache so it can be imported as the first page
        val bytes : ByteArray
        // The template is copied into a cache file with the same name as the output, and this copy
        // is overwritten on each call.
        val tempFile = File(context.cacheDir, fileName)
        val inputStream = context.resources.openRawResource(R.raw.mau4li)
        bytes = inputStream.readBytes()
        val outputStream = FileOutputStream(tempFile)
        outputStream.write(bytes)

        inputStream.close()
        outputStream.close()
        val fis = FileInputStream(tempFile)
        val inputreader = PdfReader(fis)

        // Page 1 of the template is stamped at the origin of the first page, so all later text
        // lies on top of the template's grid.
        val page: PdfImportedPage = writer.getImportedPage(inputreader, 1)

        document.newPage()
        cb.addTemplate(page, 0f, 0f)

        try {
            // Each font is built from the resource bytes with IDENTITY_H and embedded. Because the
            // bytes are passed in, the cache path is used only as a name and no file is written
            // there.
            val inputStreamFontScn = context.resources.openRawResource(R.font.schoolnet)
            val bytesFontScn = inputStreamFontScn.use { it.readBytes() }
            val tempFileFontScn = File(context.cacheDir, "schoolnet.ttf")
            fontSchoolnet = BaseFont.createFont(tempFileFontScn.absolutePath, BaseFont.IDENTITY_H, true, false, bytesFontScn, null)

            val inputStreamFontHP4H = context.resources.openRawResource(R.font.hp0014hbold)
            val bytesFontHp4h = inputStreamFontHP4H.use { it.readBytes() }
            val tempFileFontHp4h = File(context.cacheDir, "hp4h.ttf")
            fontHp4h = BaseFont.createFont(tempFileFontHp4h.absolutePath, BaseFont.IDENTITY_H, true, false, bytesFontHp4h, null)

            val inputStreamFontScnTd = context.resources.openRawResource(R.font.scntd)
            val bytesFontScnTd = inputStreamFontScnTd.use { it.readBytes() }
            val tempFileFontScnTd = File(context.cacheDir, "schoolnettd.ttf")
            fontSchoolnetTD = BaseFont.createFont(tempFileFontScnTd.absolutePath, BaseFont.IDENTITY_H, true, false, bytesFontScnTd, null)
        }catch (ex: Exception)
        {
            // If any font fails, only a Toast appears, and the lateinit font fields that were not
            // reached stay unset for the drawing that follows.
            Toast.makeText(context, ex.message,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Absolute-layout paragraph. The title and author are drawn only when they are non-empty.
     * Without a title, _line keeps its current value, which is 0 on a new instance.
     */
    fun drawDoanVan2(strDoanVan:String, strTieuDe:String, strTacGia:String):String? {
        openDocumet(fileNamePdf)
        if (strTieuDe != "") {
            drawHeaderDV(strTieuDe)
        }
        drawContentDV(strDoanVan)
        if (strTacGia != ""){
            drawFooterDV(strTacGia)
        }
        document.close()
        return filePathPdf
    }
    fun drawHeaderDV(strTieuDe:String){
        // The body starts one row lower, below the centred title that ColumnText places at the top
        // of the column.
        _line = 1
        //khởi tạo vùng
        val cb = writer.directContent
        val ct2 = ColumnText(cb)
        // The column spans x 66.5–528.5 and y 54–677.4, the same box the flow methods use.
        ct2.setSimpleColumn(leftWorkSpace, 54f, widthWorkSpace, heightFromBottom)
        val fnt7 = Font(fontHp4h, sizeChu1Ly)
        val p7 = Paragraph(strTieuDe, fnt7)
        p7.setAlignment(Element.ALIGN_CENTER)
        ct2.addElement(p7)
        ct2.go()
    }
    fun drawContentDV(strDoanVan:String){
        // Trailing empty tokens are dropped. Leading whitespace still yields an empty first token,
        // which is then drawn as nothing at the indent.
        val arrStr = strDoanVan.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var tempStr: String = ""

        // The right limit is 595 - 66.5 = 528.5, and wrapping is tested against it.
        var widthWork = widthPage - leftWorkSpace
        var j = 0; var isTab = false;
        for(s in arrStr) {
            // The first word goes at the indented cursor with no leading space, and the cursor
            // advances by its width.
            if(j==0) {
                tempStr = s
                drawWord(tempStr, _left, _line)
                widthWord = fontHp4h.getWidthPoint(tempStr, sizeChu1LyNew)
                _left = _left + widthWord

                j++
            }else {
                tempStr = " " + s
                // This width includes the leading space, and it is what the wrap test checks.
                widthWord = fontHp4h.getWidthPoint(tempStr, sizeChu1LyNew)
                // "#" marks a new paragraph: next line, indented by one cell
                if (s == "#") {
                    _line++
                    _left = leftWorkSpace + sizeOly
                    isTab = true;
                }
                else {
                    // For example, with _left 500 and widthWord 40, 540 > 528.5, so the word moves
                    // to the next row at x 66.5 with no indent and no leading space.
                    if (_left + widthWord > widthWork) {
                        _line = _line + 1
                        _left = leftWorkSpace
                        tempStr = s
                        drawWord(tempStr, _left, _line)
                        widthWord = fontHp4h.getWidthPoint(tempStr, sizeChu1LyNew)
                        _left = _left + widthWord
                    } else {
                        // After a "#" the first word is drawn without its space. The wrap test
                        // still used the width that included the space.
                        if(isTab) {
                            tempStr = s
                            isTab = false;
                            drawWord(tempStr, _left, _line)
                            widthWord = fontHp4h.getWidthPoint(tempStr, sizeChu1LyNew)
                            _left = _left + widthWord
                        }
                        else {
                            tempStr = " " + s
                            drawWord(tempStr, _left, _line)
                            // widthWord still holds the width with the space, measured above, so
                            // the cursor moves past both.
                            _left = _left + widthWord
                        }
                    }
                }
                j++
            }
        }
    }
    /**
     * Right-aligned so the text ends at 595 - 66.5 - 28.5 = 500. It sits one row below the last
     * word row: drawWord uses _line+1 and this uses _line+2. With _line 5, y = 677.4 - 7*28.98 =
     * 474.54.
     */
    fun drawFooterDV(strTacGia:String){
        val tempStr = strTacGia.trim()
        cb.saveState()
        cb.beginText()
        var left = widthPage - leftWorkSpace - sizeOly
        left = left - fontHp4h.getWidthPoint(tempStr, sizeChu1LyNew)
        val yPos = heightFromBottom - ((_line + 2) * sizeOly + (_line + 2) * sizeHieuChinh)
        cb.moveText(left, yPos)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(tempStr)
        cb.endText()
        cb.restoreState()
    }
    /**
     * saveState and restoreState wrap each text block, so the font setting does not carry over to
     * other drawing.
     */
    fun drawWord(word:String, left:Float, line:Int){
        cb.saveState()
        cb.beginText()
        val yPos = heightFromBottom - ((line+1) * sizeOly + (line+1) * sizeHieuChinh)
        cb.moveText(left, yPos)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(word)
        cb.endText()
        cb.restoreState()
    }
    /**
     * Flow-layout paragraph. An empty body returns null before any file is opened. Text that does
     * not fit above y 54 is not placed anywhere, because go() runs once and its result is not
     * checked.
     */
    fun drawDoanVan(strDoanVan:String, strTieuDe:String, strTacGia:String):String? {
        if(strDoanVan==""){
            Toast.makeText(context, "Lỗi! chưa nhập đoạn văn", Toast.LENGTH_LONG).show()
            return null
        }
            openDocumet(fileNamePdf)

            val cb = writer.directContent

            //khởi tạo vùng
            val ct2 = ColumnText(cb)
            ct2.setSimpleColumn(leftWorkSpace, 54f, widthWorkSpace, heightFromBottom)

            //Đặt tiêu đề
            if (strTieuDe != "") {
                val fnt7 = Font(fontHp4h, sizeChu1Ly)
                val p7 = Paragraph(strTieuDe, fnt7)
                p7.setAlignment(Element.ALIGN_CENTER)
                ct2.addElement(p7)
            }

            //Đặt nội dung đoạn văn
            val fnt6 = Font(fontHp4h, sizeChu1Ly)
            val p6 = Paragraph(strDoanVan, fnt6)
            // The first body line is indented by one grid cell.
            p6.setFirstLineIndent(sizeOly)
            ct2.addElement(p6)

            //Đặt tên người viết
            if(strTacGia!=""){
                val fnt7 = Font(fontHp4h, sizeChu1Ly)
                val p7 = Paragraph(strTacGia, fnt7)
                p7.setAlignment(Element.ALIGN_RIGHT)
                // The author's right edge is pulled in by one cell from the column's right side.
                p7.setIndentationRight(sizeOly)
                ct2.addElement(p7)
            }

            ct2.go()

            document.close()

            Toast.makeText(context, "Doan van da thuc hien", Toast.LENGTH_LONG).show()
            return filePathPdf

    }

    fun drawDoanTho(strDoanTho:String):String{
        val br = System.getProperty("line.separator")

        // Each "|" becomes a line separator, so the Paragraph breaks there and centres each line.
        var temp = strDoanTho.replace("|",br)

        openDocumet(fileNamePdf)
        val cb = writer.directContent

        //khởi tạo vùng
        val ct2 = ColumnText(cb)
        ct2.setSimpleColumn(leftWorkSpace, 54f, widthWorkSpace, heightFromBottom)

        //Đặt nội dung đoạn thơ
        val fnt6 = Font(fontHp4h, sizeChu1Ly)
        val p6 = Paragraph(temp, fnt6)
        p6.setAlignment(Element.ALIGN_CENTER)
        ct2.addElement(p6)
        ct2.go()
        document.close()
        return filePathPdf
    }

    /**
     * Each "|"-separated line is centred by drawCauTho on its own row, starting at row 0. The
     * local _line hides the field. A line that is too long closes the document and throws.
     */
    fun drawDoanTho2(strDoanTho:String):String{
        openDocumet(fileNamePdf) //mở file
        val arrStr = strDoanTho.split("|") //cắt thành các câu thơ
        var _line = 0;//xử lý lần lượt các dòng thơ
        for (s in arrStr) {
            var widthCauTho = fontHp4h.getWidthPoint(s, sizeChu1LyNew)
            drawCauTho(s, widthCauTho, _line)
            _line++
        }
        document.close() //đóng file
        return filePathPdf
    }

    fun drawDoanTho3(strDoanTho:String, strTieuDe:String, strTacGia:String, isLucBat:Boolean = true):String{
        openDocumet(fileNamePdf) //mở file
        // "#" separates lines. Any line wider than the page minus both margins closes the document
        // and throws, with its 1-based number in the message.
        val arrStr = strDoanTho.split("#")
        // The allowed line width is 595 - 2*66.5 = 462.
        var widthCalc = widthPage - leftWorkSpace * 2;
        var widthWork: Float=0.0f
        var i = 1;
        var positionsWidth = ArrayList<Float>()
        for (s in arrStr) {
            val cauTho = s.trim()
            val widthCauTho = fontHp4h.getWidthPoint(cauTho, sizeChu1LyNew)
            if(widthCauTho > widthCalc) {
                document.close()
                throw Exception("Câu thơ thứ " + i + " có nội dung quá dài")
            }
            // The widest line is kept, and only the non-default layout uses it.
            if(widthCauTho > widthWork)
                widthWork = widthCauTho
            positionsWidth.add(widthCauTho)
            i++
        }

        // Rows restart at 0 here, so the title takes row 0 and the poem lines follow.
        var _line = 0;
        if(strTieuDe!="") {
            var widthCauTho = fontHp4h.getWidthPoint(strTieuDe, sizeChu1LyNew)
            var pos = (widthPage - widthCauTho)/2
            drawCauTho2(strTieuDe, pos, _line)
            _line++
        }

        var i2 = 0
        for (s in arrStr) {
            var widthCauTho = positionsWidth[i2]
            // When isLucBat is true, each line is centred on its own: x = (595 - width)/2.
            var pos = (widthPage - widthCauTho)/2
            // Non-luc-bat poems share one left edge aligned to the grid
            if(isLucBat==false)
                // For example, a widest line of 300 gives (595-300)/2 = 147.5. Then (147.5 -
                // 66.5)/28.5 = 2.84, truncated to 2, so x = 66.5 + 57 = 123.5. The shared edge is
                // a cell boundary at or left of where the widest line would start if centred.
                pos = leftWorkSpace + (((widthPage - widthWork)/2 - leftWorkSpace)/sizeOly).toInt() * sizeOly

            drawCauTho2(s.trim(), pos, _line)
            _line++
            i2++
        }

        if(strTacGia!="") {
            var widthCauTho = fontHp4h.getWidthPoint(strTacGia, sizeChu1LyNew)
            // The author is centred in the right half between the page middle and the margin. With
            // width 100, x = 297.5 + (297.5 - 66.5 - 100)/2 = 363.
            var pos = widthPage/2 + ((widthPage/2)-leftWorkSpace-widthCauTho)/2
            drawCauTho2(strTacGia, pos, _line)
            _line++
        }

        document.close() //đóng file
        return filePathPdf
    }

    /**
     * Draws text at a caller-supplied x on grid row line, with the same font and row pitch as
     * drawWord.
     */
    fun drawCauTho2(cautho:String, paddingLeft:Float, line:Int){
        //Căn lên xuống dòng
        cb.saveState()
        cb.beginText()
        val yPos = heightFromBottom - ((line+1) * sizeOly + (line+1) * sizeHieuChinh)
        cb.moveText(paddingLeft, yPos)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(cautho)
        cb.endText()
        cb.restoreState()
    }

    /**
     * The width limit here is 528.5, looser than drawDoanTho3's 462.
     */
    fun drawCauTho(cautho:String, widthCauTho:Float, line:Int){
        val widthCalc = widthPage-leftWorkSpace
        if(widthCauTho>widthCalc) {
            document.close()
            throw Exception("Lỗi Câu thơ quá dài")
        }

        cb.saveState()
        cb.beginText()
        // For width 200, x = (528.5 - 200)/2 + 28.5 = 192.75.
        var _left = (widthCalc-widthCauTho)/2 + sizeOly //đây là khoảng cách từ lề trái záp mép chữ gần nhất
        val yPos = heightFromBottom - ((line+1) * sizeOly + (line+1) * sizeHieuChinh)
        cb.moveText(_left, yPos)
        cb.setFontAndSize(fontHp4h, sizeChu1LyNew)
        cb.showText(cautho)
        cb.endText()
        cb.restoreState()
    }

    /**
     * Each entry fills one band three cells tall. The band starts at y 97.8 and moves up 86.94 per
     * entry, so j=-1 becomes band 0. Each band holds a sample followed by copies.
     */
    override fun drawTapViet2Ly(arrText:Array<String>, lstHieuChinh: ArrayList<Float>): String {
        openDocumet(fileNamePdf)

            var j = -1
            // The entries are reversed, so the last entry is drawn in the bottom band and earlier
            // ones climb upward.
            val arrStringNew = arrText.reversedArray()

            try{
                for(str in arrStringNew) {

                    //chỉnh chữ mẫu
                    var wordClear = str
                    // An entry that contains "*" anywhere loses its last character, which is the
                    // one expected to hold the "*".
                    if (str !="" && str.indexOf("*") != -1)
                        wordClear = str.substring(0, str.length - 1) //những chữ mẫu phải bỏ đi '*' để thao tác

                    // The width is measured in cells at size 36.4. For example, 70 points gives
                    // 2.456, which becomes countLy 2 with a fraction of .456. That is above 0.25,
                    // so the width rounds up to 3 cells.
                    var widthWordClear = fontSchoolnet.getWidthPoint(wordClear, 36.4f) / sizeOly //Tính toán nếu viết trọn cách phải có bao nhiêu lý
                    var countLy = widthWordClear.toInt() //số lượng Ly viết bị dết 'chẵn'
                    var DC_CoefficientDecrease = widthWordClear - countLy
                    if(DC_CoefficientDecrease > 0.25f)
                        countLy++

                    var widthWordReal = countLy * sizeOly
                    if (widthWordReal % sizeOly > 0)
                        widthWordReal = (countLy + 1) * sizeOly

                    // How many slots fit in the width. With countLy 3, (595 - 133 - 28.5)/(85.5 +
                    // 28.5) = 3.8, which gives 3.
                    var countCM = ((widthPage - 2 * leftWorkSpace - sizeOly) / (widthWordReal + sizeOly)).toInt()

                    //Nếu muốn giới hạn mẫu mẫu viết thì xài trường hợp này
                    if (soChumau > 0) {
                        if (countCM > soChumau) {
                            countCM = soChumau + 1 //tính luôn 1 mẫu cũ nữa
                        }
                    }

                    var widthWork = leftWorkSpace + sizeOly
                    var widthNext = widthWordReal + sizeOly
                    var tempLeft = 0f;

                    // The offset is in cells and is looked up by the entry's first index in the
                    // original array, so duplicate entries share one offset. A list shorter than
                    // arrText throws inside the try.
                    tempLeft = lstHieuChinh[arrText.indexOf(str)] * sizeOly

                    // An empty entry draws nothing, but j still advances, so its band stays blank.
                    if (str!="") {
                        // This runs countCM times, and i = -1 is the leftmost slot.
                        for (i in -1..countCM - 2) {
                            cb.saveState()
                            cb.beginText()

                            // With countLy 3 and i = 0, x = 114 + 95 + 1*4*0.48 = 210.92 plus the
                            // offset, so each slot adds a small drift per cell.
                            val positionLeft = (i + 1) * widthNext + widthWork + (i + 1) * (countLy + 1) * sizeHieuChinh + tempLeft
                            val positionTop = 67.4f + 30.4f + (j + 1) * 3 * sizeOly + (j + 1) * 3 * (sizeHieuChinh)
                            cb.moveText(positionLeft, positionTop)
                            // Only the first slot of an entry without "*" uses fontSchoolnet.
                            // Every other slot, and every slot of a starred entry, uses
                            // fontSchoolnetTD.
                            if(i == -1 && str.indexOf("*")==-1)  // nghĩa là mẫu (i = -1) mà chữ k có '*'
                                cb.setFontAndSize(fontSchoolnet, 36.4f)
                            else //còn lại nghĩa là set chữ viết tay vì đã là chữ mẫu rồi
                                cb.setFontAndSize(fontSchoolnetTD, 36.4f)
                            cb.showText(wordClear.trim())
                            cb.endText()
                            cb.restoreState()
                        }
                    }
                    j++
                }
            }catch(ex: Exception){
                Toast.makeText(context, ex.message,Toast.LENGTH_LONG).show()
                // The partial sheet is closed and the failure passed on to the caller's error dialog.
                document.close()
                throw ex
            }

        document.close()
        return filePathPdf
    }
}
