package com.torsazo.nightmode.activity

import android.widget.CompoundButton
import app.prefs.BrightnessPrefs

/**
 * Saves the open-timer flag only for touch changes, not changes made in code.
 */
object NightSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
        if (p0.isPressed) BrightnessPrefs.isOpenTimerEnabled = p1
    }
}
