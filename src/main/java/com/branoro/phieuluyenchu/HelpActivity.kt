/*
 * Shows a note on where generated PDF files are saved, plus two buttons. One button opens a
 * Facebook page, in the Facebook app when it is installed and in a browser otherwise. The other
 * opens this app's store listing, falling back step by step when a link cannot be opened.
 */
package com.branoro.phieuluyenchu

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

class HelpActivity : AppCompatActivity() {

    var FACEBOOK_URL = "https://www.facebook.com/examplepage"
    var FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        var textview: TextView = findViewById(R.id.textViewHelp)
        textview.text = "Tệp tin pdf sau khi được tạo lưu tại thư mục \"GiayA4\" trên bộ nhớ "
        // nút join facebook
        val btnFacebook: Button = findViewById(R.id.btnFacebook)
        btnFacebook.setOnClickListener {
            // The link scheme depends on whether the Facebook app is installed, as decided by
            // getFacebookPageURL.
            val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(this)))
            startActivity(facebookIntent)
        }

        // nút đánh giá ứng dụng
        val btnRate: Button = findViewById(R.id.btnRateApp)
        btnRate.setOnClickListener {
            rateApp()
        }
    }

    /**
     * Three steps run in order: the market: link, then the web listing, then a toast. Each later
     * step runs only when the step before it throws.
     */
    fun rateApp() {
        val uri = Uri.parse("market://details?id=" + "com.branoro.phieuluyenchu")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            // Without an app-store app, the store's web page opens instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.branoro.phieuluyenchu")))
            } catch (e: Exception) {
                Toast.makeText(this, "Không mở được trang đánh giá ứng dụng", Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the Facebook package is absent, which
     * yields the plain web URL. An installed app with a version code of 3002850 or more gets a
     * facewebmodal link that wraps the web URL. A lower version code gets a page-id link instead.
     */
    fun getFacebookPageURL(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            if (versionCode >= 3002850) { //newer versions of fb app
                "fb://facewebmodal/f?href=" + FACEBOOK_URL
            } else { //older versions of fb app
                "fb://page/" + FACEBOOK_PAGE_ID
            }
        } catch (e: PackageManager.NameNotFoundException) {
            FACEBOOK_URL //normal web url
        }

    }
}
