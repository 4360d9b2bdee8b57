package com.torsazo.nightmode.activity

import android.widget.CompoundButton
import app.prefs.BrightnessPrefs

/**
 * Saves the close-timer flag only for touch changes, not changes made in code.
 */
object SecondSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
        if (p0.isPressed) BrightnessPrefs.isCloseTimerEnabled = p1
    }
}
