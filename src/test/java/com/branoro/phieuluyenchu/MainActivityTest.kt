/*
 * Clicks each launcher button and checks which screen class the started Intent names. It then
 * builds that screen from the same Intent and looks up one button its layout must contain.
 */
package com.branoro.phieuluyenchu

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensEachScreenAndEachShowsItsViews() {
        // Each launcher button is paired with the screen it should start and an id that exists
        // only in that screen's layout.
        val screens = mapOf(
            R.id.btnBaiTapViet to (BaiTapVietActivity::class.java to R.id.btnCreateTV),
            R.id.btnDoanVan to (ParagraphActivity::class.java to R.id.btnThucHien),
            R.id.btnDoanTho to (PoemActivity::class.java to R.id.btnThucHienPoem),
            R.id.btnHuongDan to (HelpActivity::class.java to R.id.btnRateApp))
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((button, screen) in screens) {
            launcher.findViewById<Button>(button).performClick()
            val intent = shadowOf(launcher).nextStartedActivity
            assertEquals(screen.first.name, intent.component!!.className)
            // The screen is built from the captured Intent, so its launch goes through the same
            // path a real tap takes.
            val opened = Robolectric.buildActivity(screen.first, intent).setup().get()
            assertNotNull(opened.findViewById<Button>(screen.second).text)
        }
    }
}
