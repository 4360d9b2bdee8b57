/*
 * Callable that enables the screen mask through ScreenMaskService, for TimeUtils.runAction.
 */
package com.torsazo.nightmode.activity

import com.torsazo.nightmode.service.ScreenMaskService

object MaskOnAction : () -> Unit {
    fun enableMask() {
        ScreenMaskService.getInstance().enable()
    }

    override fun invoke() {
        enableMask()
    }
}
