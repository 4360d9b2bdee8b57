/*
 * Runs on each Ticker tick and switches the mask at the stored open or close time, doing nothing
 * unless all permissions are granted.
 */
package com.torsazo.nightmode.activity

import app.device.PermissionChecker
import app.dialog.TimeUtils
import app.prefs.BrightnessPrefs
import util.Ticker

object ScheduleTickListener : Ticker.TickListener {
    override fun onTick() {
        if (!PermissionChecker.isAllGranted()) return
        // Fires only when the current time string equals the stored time plus ':00', so stored
        // 22:30 matches 22:30:00, and only while the mask is off; the close branch likewise needs
        // it on.
        if (BrightnessPrefs.isOpenTimerEnabled && TimeUtils.getCurrentTimeWithSeconds() == BrightnessPrefs.openTime + ":00" && !BrightnessPrefs.isNightModeOn) {
            TimeUtils.runAction(MaskOnAction)
        } else if (BrightnessPrefs.isCloseTimerEnabled && TimeUtils.getCurrentTimeWithSeconds() == BrightnessPrefs.closeTime + ":00" && BrightnessPrefs.isNightModeOn) {
            TimeUtils.runAction(MaskOffAction)
        }
    }
}
