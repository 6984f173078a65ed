/*
 * Builds AppBlockedActivity under Robolectric, checks that its close button carries the close
 * string, and checks that a click on it leaves the activity finishing once the main looper has
 * run.
 */
package com.galmevio.shifu.view.activity.impl

import android.widget.Button
import com.galmevio.shifu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppBlockedActivityTest {
    @Test
    fun closeButtonFinishesTheBlockedScreen() {
        val activity = Robolectric.buildActivity(AppBlockedActivity::class.java).setup().get()
        val close = activity.findViewById<Button>(R.id.btnClose)
        assertEquals(activity.getString(R.string.close), close.text.toString())
        // Checked before the click so that the finishing state seen later comes from the click and
        // not from setup.
        assertFalse(activity.isFinishing)

        close.performClick()
        // ButterKnife re-enables clicks from the main looper
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }
}
