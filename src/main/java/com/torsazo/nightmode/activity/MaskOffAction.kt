/*
 * Callable that disables the screen mask through ScreenMaskService, for TimeUtils.runAction.
 */
package com.torsazo.nightmode.activity

import com.torsazo.nightmode.service.ScreenMaskService

object MaskOffAction : () -> Unit {
    fun disableMask() {
        ScreenMaskService.getInstance().disable()
    }

    override fun invoke() {
        disableMask()
    }
}
