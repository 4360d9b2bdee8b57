/*
 * Keeps the open and close timer controls visible only while the timer switch is checked, and
 * saves the timer flag when the user taps the switch.
 */
package com.torsazo.nightmode.activity

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import app.prefs.BrightnessPrefs

class TimerSwitchListener(
        private val openSwitch: Switch,
        private val closeSwitch: Switch,
        private val openText: TextView,
        private val closeText: TextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // isPressed filters out programmatic changes, so only a user tap writes the preference,
        // while visibility always follows the checked state.
        if (button.isPressed) BrightnessPrefs.isTimerEnabled = isChecked
        openSwitch.visibility = if (isChecked) View.VISIBLE else View.GONE
        closeSwitch.visibility = if (isChecked) View.VISIBLE else View.GONE
        openText.visibility = if (isChecked) View.VISIBLE else View.GONE
        closeText.visibility = if (isChecked) View.VISIBLE else View.GONE
    }
}
