package com.torsazo.nightmode.activity

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import app.prefs.BrightnessPrefs

/**
 * The timer flag is saved only for touch changes. The four controls are always shown or hidden to
 * match the new checked state, even when the change comes from code.
 */
class TimerSwitchListener(
        private val openSwitch: Switch,
        private val closeSwitch: Switch,
        private val openText: TextView,
        private val closeText: TextView
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
        if (p0.isPressed) BrightnessPrefs.isTimerEnabled = p1
        openSwitch.visibility = if (p1) View.VISIBLE else View.GONE
        closeSwitch.visibility = if (p1) View.VISIBLE else View.GONE
        openText.visibility = if (p1) View.VISIBLE else View.GONE
        closeText.visibility = if (p1) View.VISIBLE else View.GONE
    }
}
