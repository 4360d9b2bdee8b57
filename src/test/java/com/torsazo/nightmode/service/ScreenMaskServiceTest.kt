/*
 * Exercises ScreenMaskService through its static entry points while a connected instance exists.
 * The tests cover the overlay's window parameters, how the mask level maps to alpha, the 500 ms
 * fades for showing and hiding, the stored night-mode state and the notification posted while the
 * mask is on. With no connected instance, every call must leave the state untouched.
 */
package com.torsazo.nightmode.service

import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.prefs.BrightnessPrefs
import com.torsazo.nightmode.activity.CarryStopActivity
import com.torsazo.nightmode.app
import com.torsazo.nightmode.connectMaskService
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.maskView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenMaskServiceTest {
    /**
     * A getter, not a stored value, so each use reads the shadow of the current application's
     * NotificationManager.
     */
    private val notifications get() = shadowOf(app().getSystemService(NotificationManager::class.java))

    @Test
    fun connectedServiceLaysOneUntouchableMaskOverTheScreen() {
        BrightnessPrefs.maskLevel = 30
        val service = connectMaskService()
        ScreenMaskService.prepare()
        val mask = maskView(service)
        val params = mask.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height)
        // Alpha follows (100 - level) / 100, so level 30 gives 0.7 and the 60 used below gives
        // 0.4.
        assertEquals(0.7f, mask.alpha, 0.001f)
        // After prepare, the mask only becomes GONE once the 500 ms fade has run.
        idle(500)
        assertEquals(View.GONE, mask.visibility)
        service.onUnbind(null)
    }

    @Test
    fun showAndHideFadeStoreTheStateAndPostOrCancelTheNotification() {
        val service = connectMaskService()
        val mask = maskView(service)
        idle(500)
        ScreenMaskService.enable()
        assertEquals(View.VISIBLE, mask.visibility)
        // Showing the mask uses a 500 ms fade animation.
        assertEquals(500L, mask.animation.duration)
        assertTrue(BrightnessPrefs.isNightModeOn)
        // The notification posted while the mask is on has a single action, which opens
        // CarryStopActivity to turn night mode off.
        val notification = notifications.getNotification(1015)
        assertEquals("关闭", notification.actions.single().title)
        assertEquals(CarryStopActivity::class.java.name, shadowOf(notification.actions.single().actionIntent).savedIntent.component!!.className)
        ScreenMaskService.setMaskLevel(60)
        assertEquals(0.4f, mask.alpha, 0.001f)
        // The new level is both applied to the view and stored in the preferences.
        assertEquals(60, BrightnessPrefs.maskLevel)
        idle(500)
        ScreenMaskService.disable()
        // Disabling runs the fade-out, so the view stays VISIBLE until the 500 ms have passed and
        // only then becomes GONE.
        assertEquals(View.VISIBLE, mask.visibility)
        idle(500)
        assertEquals(View.GONE, mask.visibility)
        assertFalse(BrightnessPrefs.isNightModeOn)
        assertNull(notifications.getNotification(1015))
        service.onUnbind(null)
    }

    @Test
    fun withoutAConnectedServiceTheCallsDoNothing() {
        // Unbinding at once leaves no connected service, so the calls below must be no-ops and
        // night mode must stay off.
        connectMaskService().onUnbind(null)
        ScreenMaskService.getInstance().prepare()
        ScreenMaskService.toggle()
        ScreenMaskService.startMask()
        assertFalse(BrightnessPrefs.isNightModeOn)
    }
}
