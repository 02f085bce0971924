// Starts the app in its host: the conversion stand-in on 127.0.0.1 (HttpClient pointed at it),
// then the launcher screen under Robolectric; prints what the launcher shows and the screen each
// of its buttons opens. Run by the README's start command.
package com.branoro.phieuluyenchu.host

import android.view.ViewGroup
import android.widget.Button
import com.branoro.phieuluyenchu.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

object AppHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = ConvertServer()
        System.setProperty("phieuluyenchu.convertUrl", server.url)
        println("Conversion stand-in: ${server.url}")
        val result = JUnitCore.runClasses(Launcher::class.java)
        result.failures.forEach { println(it.trace) }
        server.close()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Launcher {
        @Test
        fun start() {
            val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            println("Started ${launcher.title}")
            val buttons = launcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            for (i in 0 until buttons.childCount) {
                val button = buttons.getChildAt(i) as Button
                button.performClick()
                println("  [${button.text}] opens ${shadowOf(launcher).nextStartedActivity.component?.className}")
            }
        }
    }
}
