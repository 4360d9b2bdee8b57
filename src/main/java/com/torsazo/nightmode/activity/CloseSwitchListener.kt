/*
 * A single shared listener for the close-timer switch. The isPressed check skips setChecked calls
 * made in code, so setting the switch from the stored value never writes it back.
 */
package com.torsazo.nightmode.activity

import android.widget.CompoundButton
import app.prefs.BrightnessPrefs

/**
 * Saves the close-timer flag only for touch changes, not changes made in code.
 */
object CloseSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (button.isPressed) BrightnessPrefs.isCloseTimerEnabled = isChecked
    }
}
