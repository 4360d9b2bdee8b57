package com.torsazo.nightmode.activity

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import util.Prefs
import util.Utils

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
        if (p0.isPressed) Prefs.isTimerEnabled = p1
        openSwitch.visibility = Utils.valueIf(p1, View.VISIBLE) ?: View.GONE
        closeSwitch.visibility = Utils.valueIf(p1, View.VISIBLE) ?: View.GONE
        openText.visibility = Utils.valueIf(p1, View.VISIBLE) ?: View.GONE
        closeText.visibility = Utils.valueIf(p1, View.VISIBLE) ?: View.GONE
    }
}
