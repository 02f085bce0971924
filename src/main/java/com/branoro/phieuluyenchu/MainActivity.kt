/*
 * Sets up the launcher screen, where each of its four buttons starts one of the app's screens by
 * an explicit Intent on click. The click listeners hold nothing, so each tap starts a fresh launch
 * of that screen.
 */
package com.branoro.phieuluyenchu

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

/**
 * The launcher screen: one button for each of the app's screens.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        open(R.id.btnBaiTapViet, BaiTapVietActivity::class.java)
        open(R.id.btnDoanVan, ParagraphActivity::class.java)
        open(R.id.btnDoanTho, PoemActivity::class.java)
        open(R.id.btnHuongDan, HelpActivity::class.java)
    }

    /**
     * Looks the button up in the layout set just before, so it must only be called after
     * setContentView. The listener builds a new Intent on every tap.
     */
    private fun open(buttonId: Int, screen: Class<*>) {
        findViewById<Button>(buttonId).setOnClickListener { startActivity(Intent(this, screen)) }
    }
}
