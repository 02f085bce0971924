/*
 * Collects a poem's body, title and author, sends them as one delimited string to a remote service
 * through HttpClient, and renders the three returned fields into a PDF with Writting. The submit
 * handler checks the input, derives a file name, shows a progress bar, and runs the request inside
 * an async block. In that block, await runs the network call in the background and the dialog code
 * resumes on the UI thread. On success a dialog offers sharing the PDF or opening it in PdfViewer.
 * Failures show as an error dialog or a toast, and the progress bar is then hidden.
 */
package com.branoro.phieuluyenchu

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import co.metalab.asyncawait.async
import java.io.File

class PoemActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poem)
        ObjAdmob.instance(this)
        ObjAdmob.viewBanner(findViewById(R.id.adViewPoem))
        // Clears only the three text fields; the Luc Bat radio choice and any shown progress bar
        // are left as they are.
        findViewById<Button>(R.id.btnXoaFormTho).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) {
                findViewById<EditText>(R.id.txtTieuDeTho).setText("")
                findViewById<EditText>(R.id.txtDoanTho).setText("")
                findViewById<EditText>(R.id.txtTacGiaTho).setText("")
            }
         })
        findViewById<Button>(R.id.btnThucHienPoem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    hideKeyboard()
                    val txtTieude = findViewById<EditText>(R.id.txtTieuDeTho).text.toString().trim()
                    val txtDoanTho = findViewById<EditText>(R.id.txtDoanTho).text.toString().trim()
                    val txtTacGia = findViewById<EditText>(R.id.txtTacGiaTho).text.toString().trim()
                    // Tests the raw field text rather than the trimmed copy, so a body of only
                    // spaces or newlines is rejected. The throw below jumps to the outer catch,
                    // which also shows a toast on top of this dialog.
                    if (findViewById<EditText>(R.id.txtDoanTho).text.isNullOrBlank() || findViewById<EditText>(R.id.txtDoanTho).text.length == 0) {
                        AlertDialog.Builder(this@PoemActivity).setCancelable(false).setTitle("Lỗi").setMessage("Bạn chưa nhập nội dung đoạn thơ").setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->}).create().show()
                        throw Exception("Loi")
                    }
                    // Takes at most the first 10 characters of the trimmed body. For example, "Hoa
                    // nở trên cành" gives "Hoa nở trê", and each whitespace character becomes an
                    // underscore: "Hoa_nở_trê.pdf".
                    val endLength = if (txtDoanTho.length < 10 ) txtDoanTho.length else 10
                    var pdfFileName = txtDoanTho.substring(0, endLength).replace("\\s".toRegex(), "_") + ".pdf"
                    // A non-empty title overrides the body-derived name, so "Mùa thu" becomes
                    // "Mùa_thu.pdf".
                    if (txtTieude.isNotEmpty())
                        pdfFileName = txtTieude.replace("\\s".toRegex(), "_") + ".pdf"
                    val writting= Writting(pdfFileName, 0, this@PoemActivity)
                    val newLine = System.getProperty("line.separator")
                    // Line breaks are sent as '#'; fields are separated by '|'
                    val textString = txtDoanTho.replace(newLine, "#")
                    val poemService = HttpClient()
                    // For example, body "a#b", title "T" and an empty author give "a#b|T|".
                    val params = (textString + "|" + txtTieude + "|" + txtTacGia)
                    findViewById<ProgressBar>(R.id.progressBarTho).visibility = View.VISIBLE
                    async() {
                        try {
                            // An exception from sendGetRequest surfaces here and is handled by the
                            // inner catch, so it never reaches the outer catch.
                            val result = await { poemService.sendGetRequest(params) }
                            // The reply must contain at least three '|'-separated fields; fewer
                            // cause an index error, which ends in the error dialog. The returned
                            // path feeds both dialog buttons.
                            val arrayResult = result.split("|");
                            val filePath = writting.drawDoanTho3(arrayResult[0], arrayResult[1], arrayResult[2], findViewById<RadioButton>(R.id.radioLucBat).isChecked)
                            val builder = AlertDialog.Builder(this@PoemActivity).setCancelable(false)
                                .setTitle("Thành công")
                                .setPositiveButton("Chia sẻ", null)
                                .setNeutralButton("Xem file", null)
                                .setNegativeButton( android.R.string.cancel,object: DialogInterface.OnClickListener{
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        ObjAdmob.checkShowIntertitial()
                                    }

                                })
                            val dialog: AlertDialog = builder.create()
                            // The buttons were built with null listeners and are rewired here
                            // because getButton only returns them once the dialog is shown.
                            // Setting the listener directly replaces the default dismiss, so the
                            // dialog stays open after Share or View; only Cancel closes it.
                            dialog.setOnShowListener(object: DialogInterface.OnShowListener {
                                override fun onShow(dialogInterface: DialogInterface) {
                                    val btnShare = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    btnShare.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            ObjAdmob.checkShowIntertitial()
                                            // The authority string must match the FileProvider
                                            // configured for this app, or getUriForFile throws.
                                            val uri = FileProvider.getUriForFile(this@PoemActivity, "com.branoro.phieuluyenchu.provider", File(filePath))
                                            val intentShareFile = Intent()
                                            intentShareFile.action = Intent.ACTION_SEND;
                                            intentShareFile.type = "application/pdf"
                                            // Grants the chosen receiving app temporary read
                                            // access to the content URI instead of exposing a raw
                                            // file path.
                                            intentShareFile.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri)
                                            startActivity(Intent.createChooser(intentShareFile, "Chọn ứng dụng để chia sẻ"))
                                        }
                                    });
                                    val btnView = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                                    btnView.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            ObjAdmob.checkShowIntertitial()
                                            // Uses the submit button's view, captured from the
                                            // outer handler, as the context. The path and this
                                            // class's name are passed under the keys PdfViewer
                                            // reads.
                                            val intent = Intent(view.getContext(), PdfViewer::class.java)
                                            intent.putExtra("filePathPdf", filePath)
                                            intent.putExtra("ParentClassSource", this@PoemActivity.javaClass.name)
                                            startActivity(intent);
                                        }
                                    });
                                }
                            })

                            dialog.show();
                        } catch (e: Exception){
                            AlertDialog.Builder(this@PoemActivity).setCancelable(false).setTitle("Lỗi").setMessage("Có lỗi xảy ra trong quá trình thực hiện! "+e.message).setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->}).create().show()
                        }
                        // Runs after either the success dialog or the error dialog, so the bar is
                        // hidden in both outcomes.
                        findViewById<ProgressBar>(R.id.progressBarTho).visibility = View.GONE
                    }
                } catch (e: Exception){
                    // Reached by the empty-body throw or by any synchronous error before the async
                    // block starts.
                    findViewById<ProgressBar>(R.id.progressBarTho).visibility = View.GONE
                    Toast.makeText(this@PoemActivity, e.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }
    /**
     * Falls back to a new, detached View when nothing has focus. Such a view has no window token,
     * so no keyboard gets hidden in that case.
     */
    fun Activity.hideKeyboard() {
        hideKeyboard(currentFocus ?: View(this))
    }

    fun Context.hideKeyboard(view: View) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
