/*
 * A zero-argument function object, kept as one shared INSTANCE, that calls stopNightMode on
 * NightModeController.instance and returns Unit. It can be passed wherever a Function0 callback is
 * expected.
 */
package com.torsazo.nightmode.ui.activity;

import app.device.NightModeController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$AutoNightOff extends Lambda implements Function0
{
    public static final MainActivity$AutoNightOff INSTANCE = new MainActivity$AutoNightOff();

    public MainActivity$AutoNightOff()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
        stopNightMode();
        return Unit.INSTANCE;
    }

    public final void stopNightMode()
    {
        NightModeController.instance.stopNightMode();
    }
}
