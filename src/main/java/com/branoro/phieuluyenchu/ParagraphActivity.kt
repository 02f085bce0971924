/*
 * Collects a paragraph, title and author from three text fields, sends them as one pipe-joined
 * string through HttpClient, and hands the first three pipe-separated parts of the reply to
 * Writting, which draws a PDF and returns its path. The submit handler checks the paragraph,
 * derives the PDF file name, shows the progress bar, and then, inside an async block, awaits the
 * request and draws the file. It then opens a dialog whose buttons share the file through a
 * FileProvider URI or open it in PdfViewer. Every failure path hides the progress bar again.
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
import android.widget.Toast
import co.metalab.asyncawait.async
import com.google.android.gms.ads.AdView
import java.io.File

class ParagraphActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paragraph)
        ObjAdmob.instance(this)
        ObjAdmob.viewBanner(findViewById<AdView>(R.id.adViewParag))

        val btnHuy = findViewById<Button>(R.id.btnHuyBo)
        btnHuy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // btnHuyBo only empties the three inputs and leaves any file already drawn
                // untouched.
                findViewById<EditText>(R.id.txtTieuDe).setText("")
                findViewById<EditText>(R.id.txtDoanVan).setText("")
                findViewById<EditText>(R.id.txtTacGia).setText("")
            }
        })
        // Xử lý nút Tiếp
        val myBtn = findViewById<Button>(R.id.btnThucHien)

        myBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // The keyboard is hidden before validation, so it is already closed when the
                    // error dialog or the progress bar appears.
                    hideKeyboard(this@ParagraphActivity)

                    // 1. Kiểm tra thông tin nhập vào phải chính xác.
                    val txtDoan = this@ParagraphActivity.findViewById<EditText>(R.id.txtDoanVan)
                    // isBlank is true for empty text and for text of only spaces or newlines, so
                    // input such as "   " is rejected here.
                    if (txtDoan.text == null || txtDoan.text.isBlank() || txtDoan.text.isEmpty()) {
                        AlertDialog.Builder(this@ParagraphActivity)
                            .setCancelable(false) // bắt buộc phải click vào button ok thì mới thoát alert
                            .setTitle("Lỗi")
                            .setMessage("Bạn chưa nhập nội dung của đoạn văn bản!")
                            .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                                // An empty handler is enough, because setCancelable(false) only
                                // blocks back and outside taps, and the button still closes the
                                // dialog.
                                override fun onClick(dialog: DialogInterface, which: Int) {

                                }
                            })
                            .create()
                            .show()
                        // Throwing skips everything below and lands in the outer catch, which
                        // hides the progress bar and toasts this message after the dialog is
                        // shown.
                        throw Exception("Loi")
                    }

                    // 2. Lấy thông tin nhập vào, chuẩn bị call api.

                    val tieude = findViewById<EditText>(R.id.txtTieuDe).text.toString().trim()
                    // All three values are trimmed, so both the file name and the request use the
                    // text without leading or trailing whitespace.
                    val doanvan = findViewById<EditText>(R.id.txtDoanVan).text.toString().trim()
                    val tacgia = findViewById<EditText>(R.id.txtTacGia).text.toString().trim()

                    // Tạo endLength để cat duoi tên file
                    var endLength = 10
                    // endLength is clamped so substring cannot overrun short text, for example
                    // "Xin chao" (8 chars) gives substring(0, 8).
                    if(doanvan.length < endLength) {
                        endLength = doanvan.length
                    }
                    // Each whitespace character becomes one underscore, for example "Hoc sinh viet
                    // bai" becomes "Hoc_sinh_v.pdf".
                    var filePdf = doanvan.substring(0, endLength).replace("\\s".toRegex(), "_") + ".pdf"
                    // A non-empty title replaces the paragraph-based name, for example "Bai 1"
                    // gives "Bai_1.pdf".
                    if (tieude.isNotEmpty()) {
                        filePdf = tieude.replace("\\s".toRegex(), "_") + ".pdf"
                    }

                    //Tao filePdf
                    val writting = Writting(filePdf, 0,this@ParagraphActivity)
                    val newline = System.getProperty("line.separator")

                    // Line breaks are sent as " # " markers so the request stays on one line, for
                    // example "a\nb" becomes "a # b".
                    val str = doanvan.replace(newline, " # ")

                    // Gọi api ở luồng nền.
                    val paragService = HttpClient()
                    // The fields are joined with "|", for example "a # b|Bai 1|An", so a "|" typed
                    // inside any field adds an extra part.
                    val strSearch = str + "|" + tieude + "|" + tacgia

                    val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
                    // The bar is shown before the background call and is hidden at the end of the
                    // async block or in the outer catch.
                    progressBar.visibility = View.VISIBLE

                    // In co.metalab.asyncawait, the async body runs on the UI thread, and only the
                    // await lambda runs in the background, so the dialogs and views below are
                    // touched on the UI thread.
                    async {

                        try {

                            // A reply with fewer than three "|" parts throws when indexed below
                            // and is reported by the inner catch.
                            val result = await { paragService.sendGetRequest(strSearch) }.split("|")

                            // The file path of the drawn PDF, used below for sharing and for
                            // viewing.
                            val filePathPdf = writting.drawDoanVan2(result[0], result[1], result[2])

                            // Share and view get null listeners here and are wired in onShow, so
                            // tapping them does not close the dialog and both can be used in turn.
                            // Only cancel dismisses it.
                            val alert = AlertDialog.Builder(this@ParagraphActivity)
                                .setCancelable(false) // bắt buộc phải click vào button ok thì mới thoát alert
                                .setTitle("Thành công")
                                .setPositiveButton("Chia sẻ", null)
                                .setNeutralButton("Xem file", null)
                                .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        ObjAdmob.checkShowIntertitial()
                                    }
                                })
                                .create()

                            alert.setOnShowListener(object: DialogInterface.OnShowListener {
                                override fun onShow(dialog: DialogInterface) {

                                    // getButton returns the buttons only once the dialog is shown,
                                    // which is why they are fetched inside onShow.
                                    val btnShar = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                                    btnShar.setOnClickListener(object:View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            ObjAdmob.checkShowIntertitial()
                                            // Hiển thị hộp thoại call Zalo, Messager, Mail...
                                            val share = Intent()
                                            // The authority string has to match the FileProvider
                                            // declared for this app, and the file must lie under a
                                            // path that provider exposes, otherwise getUriForFile
                                            // throws.
                                            val uri = FileProvider.getUriForFile(this@ParagraphActivity, "com.branoro.phieuluyenchu.provider", File(filePathPdf))
                                            share.action = Intent.ACTION_SEND
                                            share.type = "application/pdf"
                                            // Without this read grant, the receiving app could not
                                            // open the content URI.
                                            share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            share.putExtra(Intent.EXTRA_STREAM, uri)
                                            startActivity(Intent.createChooser(share, "Chọn ứng dụng để chia sẻ"))
                                        }
                                    })

                                    val btnView = alert.getButton(AlertDialog.BUTTON_NEUTRAL)
                                    btnView.setOnClickListener(object:View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            ObjAdmob.checkShowIntertitial()
                                            // PdfViewer gets the file path and this activity's
                                            // class name under the two extra keys below.
                                            val intent = Intent(view.context, PdfViewer::class.java)
                                            intent.putExtra("filePathPdf", filePathPdf)
                                            intent.putExtra("ParentClassSource", this@ParagraphActivity.javaClass.name)
                                            startActivity(intent)
                                        }
                                    })
                                }
                            })

                            alert.show()

                        } catch (e: Exception) {
                            // The error dialog appends the exception message, which covers both a
                            // failed request and a short reply.
                            AlertDialog.Builder(this@ParagraphActivity)
                                .setCancelable(false) // bắt buộc phải click vào button ok thì mới thoát alert
                                .setTitle("Lỗi")
                                .setMessage("Có lỗi xảy ra trong quá trình thực hiện! " + e.message)
                                .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {

                                    }
                                })
                                .create()
                                .show()
                        }

                        // This runs after either branch of the inner try, so the bar is hidden
                        // whether drawing succeeded or failed.
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
                        progressBar.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    // Catches errors raised before the async block starts, including the
                    // validation throw, and hides the bar in case it was shown.
                    val progressBar = findViewById<ProgressBar>(R.id.progressBar1)
                    progressBar.visibility = View.GONE

                    Toast.makeText(this@ParagraphActivity, e.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * The focused view supplies the window token, and a fresh View is used only when nothing has
     * focus.
     */
    fun hideKeyboard(activity: Activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        hideKeyboard(activity, view)
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
