/*
 * Uses the accessibility connection only to own a full-screen overlay. onServiceConnected adds the
 * mask view and publishes the instance in a static field, and onUnbind removes both. The companion
 * reaches the view through that field with safe calls, so before connection or after unbinding it
 * does nothing. startMask adds the view before showing it, because enable has no view to act on
 * otherwise. stopMask only hides the view and leaves it in place.
 */
package com.torsazo.nightmode.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.PixelFormat
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import app.prefs.BrightnessPrefs
import com.torsazo.nightmode.widget.MaskFloatView

/**
 * The app's accessibility service. Once connected it lays one untouchable MaskFloatView over the
 * whole screen; the companion drives that view and does nothing while the service is not connected.
 */
class ScreenMaskService : AccessibilityService() {
    private var maskView: MaskFloatView? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        service = this
        addMaskView()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    /**
     * Clearing the static reference makes every companion call a no-op until the next connection.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        maskView?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        maskView = null
        service = null
        return super.onUnbind(intent)
    }

    private fun addMaskView() {
        // prepare runs on every startMask, so a second add is skipped here.
        if (maskView != null) return
        // An accessibility overlay window needs no separate overlay permission. Not touchable and
        // not focusable let touches and keys pass to the apps below. The layout flags let the
        // window extend over the whole screen, bars included.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        // The view shows or hides itself from the stored state as it is made.
        val view = MaskFloatView(this, null)
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        maskView = view
    }

    companion object {
        private var service: ScreenMaskService? = null

        fun getInstance() = this

        fun prepare() {
            service?.addMaskView()
        }

        fun toggle() {
            // The choice follows the stored flag, not the view's visibility.
            if (BrightnessPrefs.isNightModeOn) disable() else enable()
        }

        fun enable() {
            service?.maskView?.showMask()
        }

        fun disable() {
            service?.maskView?.hideMask()
        }

        fun setMaskLevel(level: Int) {
            service?.maskView?.setMaskPercentage(level)
        }

        @JvmStatic
        fun startMask() {
            prepare()
            enable()
        }

        @JvmStatic
        fun stopMask() = disable()
    }
}
