/*
 * A zero-argument function object, kept as one shared INSTANCE, that calls startNightMode on
 * NightModeController.instance and returns Unit. It can be passed wherever a Function0 callback is
 * expected.
 */
package com.torsazo.nightmode.ui.activity;

import app.device.NightModeController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$AutoNightOn extends Lambda implements Function0
{
    public static final MainActivity$AutoNightOn INSTANCE = new MainActivity$AutoNightOn();

    public MainActivity$AutoNightOn()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
        startNightMode();
        return Unit.INSTANCE;
    }

    public final void startNightMode()
    {
        NightModeController.instance.startNightMode();
    }
}
