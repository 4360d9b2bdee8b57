package com.torsazo.nightmode.activity

import android.widget.CompoundButton
import util.Prefs

/**
 * Saves the close-timer flag only for touch changes, not changes made in code.
 */
object SecondSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
        if (p0.isPressed) Prefs.isCloseTimerEnabled = p1
    }
}
