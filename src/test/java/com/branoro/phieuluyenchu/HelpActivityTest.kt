/*
 * Checks the help screen's text and the Intents its Facebook and rating buttons start. The
 * Facebook link depends on whether the package com.facebook.katana is installed, and on its
 * version code.
 */
package com.branoro.phieuluyenchu

import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()

    /**
     * Returns the next Intent the help screen started after the click, so each call consumes one
     * start.
     */
    private fun clickFacebook(): Intent {
        help.findViewById<Button>(R.id.btnFacebook).performClick()
        return shadowOf(help).nextStartedActivity
    }

    @Test
    fun facebookOpensTheWebPageOrTheAppsDeepLink() {
        // The help text names the GiayA4 folder that the sheets are saved in.
        assertTrue(help.findViewById<TextView>(R.id.textViewHelp).text.contains("GiayA4"))
        val web = clickFacebook()
        assertEquals(Intent.ACTION_VIEW, web.action)
        // With no app installed, the button opens the web page itself.
        assertEquals(help.FACEBOOK_URL, web.dataString)

        val app = PackageInfo()
        app.packageName = "com.facebook.katana"
        app.versionCode = 3002850
        // Installing again with a new version code replaces the package that the screen's version
        // check reads.
        shadowOf(help.packageManager).installPackage(app)
        // At version code 3002850 the link wraps the web URL in a facewebmodal deep link.
        assertEquals("fb://facewebmodal/f?href=" + help.FACEBOOK_URL, clickFacebook().dataString)
        app.versionCode = 3002849
        shadowOf(help.packageManager).installPackage(app)
        // One version code lower, the link goes to the page by its id instead.
        assertEquals("fb://page/" + help.FACEBOOK_PAGE_ID, clickFacebook().dataString)
    }

    @Test
    fun rateOpensTheStorePage() {
        help.findViewById<Button>(R.id.btnRateApp).performClick()
        val intent = shadowOf(help).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store link carries the app's own package id.
        assertEquals("market://details?id=com.branoro.phieuluyenchu", intent.dataString)
    }
}
