/*
 * Checks the two shortcut activities against the mask service. SwitchActivity turns night mode on
 * and finishes once everything is granted; with accessibility withheld it starts
 * PermissionRequestActivity instead. CarryStopActivity turns an enabled mask off and finishes.
 * Each test connects the mask service first and calls onUnbind at the end, so no connected
 * instance carries over into the next test.
 */
package com.torsazo.nightmode.activity

import android.view.View
import app.prefs.BrightnessPrefs
import app.prefs.NightModeState
import com.torsazo.nightmode.R
import com.torsazo.nightmode.connectMaskService
import com.torsazo.nightmode.grant
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.nextStarted
import com.torsazo.nightmode.service.ScreenMaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShortcutActivitiesTest {
    @Test
    fun switchStartsTheMaskOrAsksForThePermissions() {
        val service = connectMaskService()
        // With only accessibility withheld, the first launch must leave night mode off and hand
        // over to the permission screen.
        grant(accessibility = false)
        val denied = launch(SwitchActivity::class.java).get()
        assertEquals(PermissionRequestActivity::class.java.name, nextStarted(denied)!!.component!!.className)
        assertFalse(BrightnessPrefs.isNightModeOn)
        // A full grant turns the same shortcut into a plain toggle that finishes at once.
        grant()
        assertTrue(launch(SwitchActivity::class.java).get().isFinishing)
        assertTrue(BrightnessPrefs.isNightModeOn)
        service.onUnbind(null)
    }

    @Test
    fun carryStopBacksOutOfTheMainScreenAndStopsTheMask() {
        val service = connectMaskService()
        NightModeState.isFirstRun = false
        grant()
        // MainActivity is started before the shortcut so the test can check its recents
        // placeholder afterwards.
        val main = launch(MainActivity::class.java).get()
        // The mask is enabled first, so the stop shortcut has an active night mode to turn off.
        ScreenMaskService.enable()
        assertTrue(launch(CarryStopActivity::class.java).get().isFinishing)
        assertFalse(BrightnessPrefs.isNightModeOn)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.activity_main_recent)!!.visibility)
        service.onUnbind(null)
    }
}
