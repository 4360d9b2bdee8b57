package com.torsazo.nightmode.activity

import util.Permissions
import util.Prefs
import util.Ticker
import util.Utils

/**
 * Acts only within the one second whose current time equals the set time plus ":00"; for example,
 * "22:30" matches "22:30:00". It switches only when the mask state differs.
 */
object ScheduleTickListener : Ticker.TickListener {
    override fun onTick() {
        if (!Permissions.isGranted) return
        if (Prefs.isOpenTimerEnabled && Utils.currentTime() == Prefs.openTime + ":00" && !Prefs.isDarkMode) {
            Utils.runAction(MaskOnAction)
        } else if (Prefs.isCloseTimerEnabled && Utils.currentTime() == Prefs.closeTime + ":00" && Prefs.isDarkMode) {
            Utils.runAction(MaskOffAction)
        }
    }
}
