/*
 * Runs the whole app under Robolectric inside a single JUnit method, which passes once the content
 * fragment becomes a MainDrawerFragment. Screen text is gathered by a depth-first walk that stops
 * at any view not VISIBLE, so hidden subtrees print nothing.
 */
package com.galmevio.shifu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * The app's start (not a test): the stand-in servers with their data from stubs/, MainActivity
 * launched, and each screen's visible texts printed until the product list shows.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val server = StandInServer.start("stubs/server-data.json", 0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        printScreen("start", activity)
        // waitUntil drives the main looper meanwhile; after 60 seconds its check throws and the
        // run fails.
        waitUntil(60) { activity.supportFragmentManager.findFragmentById(android.R.id.content) is MainDrawerFragment }
        printScreen("product list", activity)
        // The ?. skips printing when no dialog has been recorded.
        ShadowDialog.getLatestDialog()?.let { printScreen("dialog", it.window!!.decorView) }
        server.stop()
    }

    private fun printScreen(name: String, activity: Activity) = printScreen(name, activity.window.decorView)

    private fun printScreen(name: String, root: View) {
        println("== $name ==")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            // Button and EditText extend TextView, so they print too, for example Button "Order".
            if (view is TextView && view.text.isNotEmpty()) println("${view.javaClass.simpleName} \"${view.text}\"")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
    }
}
