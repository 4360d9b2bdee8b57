/*
 * Walks PermissionRequestActivity through its three settings requests. Each button starts a
 * settings screen for result; the test then changes the shadow grants and feeds back a cancelled
 * result, and the screen re-reads the grants to update its buttons. The complete button stays
 * disabled until all three grants hold, and it leads to a disclaimer that branches to the manual
 * or the main screen.
 */
package com.torsazo.nightmode.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.torsazo.nightmode.R
import com.torsazo.nightmode.clickDialogButton
import com.torsazo.nightmode.grant
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.nextStarted
import com.torsazo.nightmode.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionRequestActivityTest {
    /**
     * Must follow the grant call, because the screen checks the grants when the result arrives.
     * RESULT_CANCELED is enough, since the screen reads the grant state instead of the result
     * code.
     */
    private fun returnFrom(activity: PermissionRequestActivity): Intent {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        return request.intent
    }

    @Test
    fun eachButtonAsksForItsSettingAndCompleteWaitsForAllThree() {
        grant(overlay = false, writeSettings = false, accessibility = false)
        val activity = launch(PermissionRequestActivity::class.java).get()
        val overlay = activity.findViewById<Button>(R.id.activity_permiss_floa_btn)!!
        val settings = activity.findViewById<Button>(R.id.activity_permiss_site_btn)!!
        val accessibility = activity.findViewById<Button>(R.id.activity_permiss_acce_btn)!!
        val complete = activity.findViewById<Button>(R.id.activity_permiss_comp_btn)!!
        assertEquals("去开启", overlay.text)
        assertFalse(complete.isEnabled)

        // Accessibility is refused with a toast while the first two grants are missing.
        accessibility.performClick()
        assertEquals("请先开启前两项设置", ShadowToast.getTextOfLatestToast())

        overlay.performClick()
        // The defaults keep overlay granted while the other two stay off, the state the user
        // leaves after the overlay screen.
        grant(writeSettings = false, accessibility = false)
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", returnFrom(activity).action)
        // A granted item's button changes its text and becomes disabled.
        assertEquals("已开启", overlay.text)
        assertFalse(overlay.isEnabled)

        settings.performClick()
        grant(accessibility = false)
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", returnFrom(activity).action)
        // Complete stays disabled while accessibility is still off.
        assertFalse(complete.isEnabled)

        accessibility.performClick()
        // With the first two granted, accessibility opens a dialog first; declining opens the
        // accessibility help, type 0.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, nextStarted(activity)!!.getIntExtra("help_type", -1))
        accessibility.performClick()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        grant()
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", returnFrom(activity).action)
        assertTrue(complete.isEnabled)
    }

    @Test
    fun completeShowsTheDisclaimerThenTheMainScreenOrTheManual() {
        grant()
        val activity = launch(PermissionRequestActivity::class.java).get()
        activity.findViewById<Button>(R.id.activity_permiss_comp_btn)!!.performClick()
        assertEquals("特别说明", (latestDialog() as AlertDialog).title())
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        nextStarted(activity)!!.let {
            assertEquals(HelpActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("help_type", -1))
        }
        // Back reopens the disclaimer instead of leaving the screen.
        activity.onBackPressed()
        assertEquals("特别说明", (latestDialog() as AlertDialog).title())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Agreeing finishes this screen and starts MainActivity.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun backWithoutAllGrantsCloses() {
        grant(accessibility = false)
        val activity = launch(PermissionRequestActivity::class.java).get()
        // Without all three grants, back simply closes the screen.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
