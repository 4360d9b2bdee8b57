/*
 * A single shared listener for the open-timer switch. Because of isPressed, a setChecked call from
 * code leaves BrightnessPrefs untouched.
 */
package com.torsazo.nightmode.activity

import android.widget.CompoundButton
import app.prefs.BrightnessPrefs

/**
 * Saves the open-timer flag only for touch changes, not changes made in code.
 */
object OpenSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (button.isPressed) BrightnessPrefs.isOpenTimerEnabled = isChecked
    }
}
