/*
 * Builds a handwriting-exercise screen of eight text rows, each with a button that inserts a
 * stroke glyph, and turns the typed rows into a PDF. On the create button, the row texts are
 * joined with "|" and sent to HttpClient on a background thread, together with the checkbox flag.
 * The reply is split on "|" and drawn by a Writting or Writting5li object, along with one float
 * per row that CheckIndent gives for the row's first character. Rows reach each other through
 * their tags, so a long entry in one row locks the next row and mirrors its text there. The eighth
 * row is shown only while isLuoi5Li is true, and that flag decides both how many rows are read and
 * which drawer is used.
 */
package com.branoro.phieuluyenchu

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast

import co.metalab.asyncawait.async

import com.google.android.gms.ads.AdView

import java.io.File

class BaiTapVietActivity : AppCompatActivity() {
    /**
     * Count taken from the spinner, 0 for "Mặc định"; it is read when the drawer is built at click
     * time, so a later spinner change affects the next PDF only.
     */
    var soChumau = 0
    val maxColums = 7
    /**
     * Starts false, so row index 7 is hidden on create; the checkbox below toggles it.
     */
    var isLuoi5Li : Boolean = false;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bai_tap_viet)
        // Local flag captured by the checkbox listener and the create handler; it is read both for
        // the request and for CheckIndent.
        var isChuHoaKieu2 : Boolean = false;
        val context = this
        ObjAdmob.instance(context)
        ObjAdmob.viewBanner(findViewById<AdView>(R.id.adViewTapViet))

        // Creates eight rows tagged 0 to 7; each tag equals the row's index in the table, which
        // the text watcher relies on to find the row below.
        for (i in 0..7) {
            addRow(context, i)
        }
        if(!isLuoi5Li){val tableRow = findViewById<TableLayout>(R.id.tableLayout).getChildAt(7) as TableRow
            tableRow.visibility = View.INVISIBLE}

        //xóa bài tập viết
        findViewById<Button>(R.id.btnXoaBTV).setOnClickListener { _ ->
            for (y in 0..findViewById<TableLayout>(R.id.tableLayout).childCount-1) {
                // Clears every EditText, hidden row included; clearing a row fires its watcher,
                // which unlocks and empties a locked row beneath it.
                val row = findViewById<TableLayout>(R.id.tableLayout).getChildAt(y)
                if (row is TableRow) {
                    for (x in 0..row.childCount-1) {
                        val cell = row.getChildAt(x)
                        if (cell is EditText) {
                            cell.setText("")
                        }
                    }
                }
            }
        }

        //số chữ mẫu
        val spinner = findViewById<Spinner>(R.id.spinner1)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // For example, an entry "3" gives soChumau 3, while "Mặc định" gives 0.
                if(parentView?.getItemAtPosition(position).toString() == "Mặc định") soChumau = 0
                else soChumau = Integer.parseInt(parentView?.getItemAtPosition(position).toString())
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
        //checkbox
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked ->
            isChuHoaKieu2 = isChecked
        } //true isChuHoaKieu2
        findViewById<CheckBox>(R.id.checkBoxLuoi5Li).setOnCheckedChangeListener { _, isChecked ->
            isLuoi5Li = isChecked
            // Hiding the row keeps its text; it is only left out of the request while hidden.
            val tableRow = findViewById<TableLayout>(R.id.tableLayout).getChildAt(7) as TableRow
            if (isLuoi5Li) tableRow.visibility = View.VISIBLE
            else tableRow.visibility = View.INVISIBLE
        } //true isLuoi5Li

        //btn tao
        findViewById<Button>(R.id.btnCreateTV).setOnClickListener {view ->
            var input : String = ""
            var isEmpty = true
            var rowCount = findViewById<TableLayout>(R.id.tableLayout).childCount
            // With 8 rows and the eighth hidden, only indices 0 to 6 are read.
            if(!isLuoi5Li) rowCount--
            for (y in 0..rowCount-1) {
                val row = findViewById<TableLayout>(R.id.tableLayout).getChildAt(y)
                if (row is TableRow) {
                    for (x in 0..row.childCount-1) {
                        val child = row.getChildAt(x)
                        if (child is EditText) {
                            // Emptiness is tested before trimming, so a row of only spaces clears
                            // isEmpty yet contributes "".
                            input += if(!child.text.isNullOrEmpty()){
                                isEmpty = false
                                child.text.trim().toString()
                            }else {
                                ""
                            }
                            input += "|"
                        }
                    }
                }
            }

            if(isEmpty) {
                Toast.makeText(this, "Lỗi! Bạn chưa nhập bất kỳ chữ nào", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Each field was followed by "|", so the last one is dropped: rows "a", "", "b" and
            // four empty rows give "a||b||||", seven fields.
            input = input.substring(0, input.length - 1) //cat bo ki tu cuoi cung
            hideKeyboard(this)


            val client = HttpClient()
            // The drawer is picked from isLuoi5Li at click time; both write to the same file name.
            var writting: ITapViet = Writting("baitapviet.pdf", soChumau, this)
            if(isLuoi5Li){
                writting = Writting5li("baitapviet.pdf", soChumau, this)
            }
            val progressBar: ProgressBar = findViewById(R.id.progressBar2)
            progressBar.visibility = View.VISIBLE

            // The await block runs off the main thread and the rest of this block resumes on the
            // main thread, so the dialogs and progress bar are touched from the UI thread.
            async{
                try {
                    val responseString = await { client.sendGetRequest(input, isChuHoaKieu2) }
                    // Kotlin's split keeps trailing empty strings, so arrayInput has one entry per
                    // row read.
                    val arrayInput = input.split("|").toTypedArray()
                    val arrayResponse = responseString.split("|").toTypedArray()

                    val lstIndent = ArrayList<Float>()
                    val checkIndent = CheckIndent(isChuHoaKieu2, isLuoi5Li)
                    for (item in arrayInput ){
                        if(item.isNotEmpty()){
                            // Only the first character decides the indent; empty rows add 0f, so
                            // lstIndent stays the same length and order as arrayInput.
                            val value = item.substring(0,1)
                            lstIndent.add(checkIndent.searchChar(value))
                        }
                        else {
                            lstIndent.add(0f)
                        }
                    }
                    // The returned path is used by both the share and view buttons.
                    val filePathPdf = writting.drawTapViet2Ly(arrayResponse, lstIndent)
                    val dialog: AlertDialog = AlertDialog.Builder(this@BaiTapVietActivity)
                        .setCancelable(false)
                        .setTitle("Thành công")
                        .setPositiveButton("Chia sẻ", null)
                        .setNeutralButton("Xem file", null)
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                            ObjAdmob.checkShowIntertitial()
                        }
                        .create()
                    // Buttons get null listeners at build time and real ones once shown; listeners
                    // set this way do not dismiss the dialog, so the user can share and then view.
                    dialog.setOnShowListener{
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            ObjAdmob.checkShowIntertitial()

                            val uri = FileProvider.getUriForFile(this@BaiTapVietActivity,
                                "com.branoro.phieuluyenchu.provider",
                                File(filePathPdf))
                            val intent=Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.type = "application/pdf"
                            // Lets the receiving app read the content URI; the authority passed
                            // above has to match a FileProvider declared for the app.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            startActivity(Intent.createChooser(intent, "Chọn ứng dụng để chia sẻ"))
                        }
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                            ObjAdmob.checkShowIntertitial()

                            val viewer = Intent(view.context, PdfViewer::class.java)
                            viewer.putExtra("filePathPdf", filePathPdf)
                            // Passes this activity's class name under "ParentClassSource"
                            // alongside the file path.
                            viewer.putExtra("ParentClassSource", this@BaiTapVietActivity.javaClass.name)
                            startActivity(viewer)
                        }
                    }
                    dialog.show()

                }
                catch(e: Exception){
                    // Any exception from the request, the splitting or the drawing lands here, and
                    // its message is shown.
                    val dialog: AlertDialog = AlertDialog.Builder(this@BaiTapVietActivity)
                        .setCancelable(false)
                        .setTitle("Lỗi")
                        .setMessage("Có lỗi xảy ra trong quá trình thực hiện! ${e.message}")
                        .setPositiveButton(android.R.string.yes) { _, _ ->
                        }
                        .create()
                    dialog.show()
                }
                // Runs after either branch, so the progress bar is hidden whether a success or an
                // error dialog was shown.
                progressBar.visibility = View.GONE
            }
        }
    }
    //thêm một hàng gồm ô nhập chữ và nút chèn nét cơ bản
    fun addRow(context: Context, tag: Int){
        // Each row holds the EditText at child 0 and the Button at child 1; the watcher and
        // showDialogNetCoBan reach them by these positions.
        val row = TableRow(context)

        val editText = EditText(context)
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
        editText.tag = tag
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Every edit resets the font to sans-serif-light, so a glyph font set by
                // showDialogNetCoBan is lost once the user types.
                editText.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("TAG", "==========================>" + s?.length)
                Log.d("TAG", "=======current===================>" + editText.getTag())
                // A row disabled by the previous row does not spill the text it receives through
                // setText into the row below; it only unlocks and clears that row if it was locked.
                val text = s.toString()
                val current_tag = editText.getTag() as Int
                try {
                    // For the last row getChildAt returns null and the cast throws; the empty
                    // catch absorbs it, so the last row never spills.
                    val nextRow = findViewById<TableLayout>(R.id.tableLayout).getChildAt(current_tag + 1) as TableRow
                    val editText2 = nextRow.getChildAt(0) as EditText
                    val button2 = nextRow.getChildAt(1) as Button
                    // Typing a tenth character into an enabled row copies, for example,
                    // "abcdefghij*" into the row below and disables it; each further keystroke
                    // refreshes that copy.
                    if(editText.isEnabled && !s.isNullOrEmpty() && s.length > 9){
                        editText2.isEnabled = false
                        button2.isEnabled = false
                        // Raised to 13 so a full 12-character text plus "*" fits.
                        editText2.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12+1))//tang len 1 char vi~ noi` *
                        editText2.setText(text + "*")
                        Log.d("TAG", "==========Next editext===============>" + editText2.getTag())
                    }
                    else {
                        // Shortening the row to nine characters or fewer unlocks and empties the
                        // row below and restores its 12-character limit.
                        if(!editText2.isEnabled){
                            editText2.isEnabled = true
                            button2.isEnabled = true
                            editText2.setText("")
                            editText2.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                        }
                    }
                }
                catch (e: Exception){
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
        val button = Button(context)
        button.setWidth(10)
        button.text = "Chèn"
        // One LayoutParams object is shared by the button and the edit text.
        val params = TableRow.LayoutParams()
        params.span = 1
        button.layoutParams = params
        button.setOnClickListener { view ->
            showDialogNetCoBan(view)
        }
        editText.layoutParams = params

        row.addView(editText)
        row.addView(button)
        findViewById<TableLayout>(R.id.tableLayout).addView(row)
        // Scrolls to the bottom after each row is added.
        findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN) //tu auto scroll xuong cuoi
    }

    fun hideKeyboard(activity: Activity) {
        // Falls back to a new View when nothing has focus, so the overload below always gets a
        // view.
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity) //create a dummy
        }
        hideKeyboard(activity, view)
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showDialogNetCoBan(view: View) {
        // Labels in arr and glyphs in code are matched by position.
        val arr = arrayOf("Không chọn", "Nét ngang", "Nét sổ", "Nét xiên trái", "Nét xiên phải"
            , "Móc xuôi", "Móc ngược", "Móc hai đầu", "Cong hở phải", "Cong hở trái"
            , "Cong kín", "Khuyết trên", "Khuyết dưới" , "Nét thắt trên", "Nét thắt giữa")
        val code = arrayOf("", "\u02b9", "\u02ba", "\u02bb", "\u02bc", "\u02bd", "\u02be", "\u02bf", "\u02c0", "\u02c1",
            "\u02c6", "\u02c2", "\u02c3", "\u02c5", "\u02c4")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Chọn nét cơ bản")
        lateinit var dialog: AlertDialog
        // Passing -1 means no item is preselected.
        builder.setSingleChoiceItems(arr, -1) { _, which ->
            val choicesChar = arr[which]
            try {
                Toast.makeText(this, choicesChar, Toast.LENGTH_LONG).show()
                // The clicked button's parent row is used to reach that row's EditText.
                val parent = view.parent as TableRow
                val editText = parent.getChildAt(0) as EditText
                if(choicesChar == ""){
                    editText.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
                    editText.setText("")
                }
                else {
                    // setText fires beforeTextChanged, which sets sans-serif-light, so the hp4h
                    // font has to be applied afterwards for the glyph to show in it.
                    val index = arr.indexOf(choicesChar)
                    editText.setText(code[index])
                    try {
                        val typeface = ResourcesCompat.getFont(applicationContext, R.font.hp4h)
                        editText.typeface = typeface
                    }
                    catch (e: Exception){
                        Toast.makeText(this, "$e", Toast.LENGTH_LONG).show()
                    }
                }
            }
            catch (e: IllegalArgumentException) {
            }
            // Any choice closes the dialog; dialog is assigned at create below, before show, so it
            // is set by the time an item can be clicked.
            dialog.dismiss()
        }
        dialog = builder.create()
        dialog.show()
    }
}
