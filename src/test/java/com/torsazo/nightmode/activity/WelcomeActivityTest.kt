/*
 * Drives WelcomeActivity through the AppIntro stub's buttons, which it finds by their visible
 * text. Finishing on the last slide, or confirming skip in the dialog, clears the first-run flag
 * and starts MainActivity. Cancelling skip changes nothing and starts no activity.
 */
package com.torsazo.nightmode.activity

import android.app.AlertDialog
import android.content.DialogInterface
import app.prefs.NightModeState
import com.torsazo.nightmode.findByText
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    /**
     * Finds the button by its label anywhere in the window and clicks it. The idle call then lets
     * the posted work run, such as the fragment commit for the next slide, before the next lookup.
     */
    private fun click(activity: WelcomeActivity, text: String) {
        findByText(activity.window.decorView, text)!!.performClick()
        idle()
    }

    @Test
    fun doneOnTheLastSlideEndsTheFirstRunAndOpensTheMainScreen() {
        val activity = launch(WelcomeActivity::class.java).get()
        assertTrue(findByText(activity.window.decorView, "夜幕降临")!!.isShown)
        // Three presses of next move from the first slide to the fourth, whose text is checked
        // before done is pressed.
        repeat(3) { click(activity, "下一步") }
        assertTrue(findByText(activity.window.decorView, "开始使用")!!.isShown)
        click(activity, "完成")
        assertFalse(NightModeState.isFirstRun)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun skipAsksFirst() {
        val activity = launch(WelcomeActivity::class.java).get()
        click(activity, "跳过")
        // Skip does not leave at once: it opens a confirmation dialog, and only its positive
        // button ends the first run.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // The negative button must leave the flag set and start nothing, so skip can be pressed
        // again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(NightModeState.isFirstRun)
        assertNull(nextStarted(activity))
        click(activity, "跳过")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(NightModeState.isFirstRun)
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }
}
