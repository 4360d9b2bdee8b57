/*
 * A zero-argument function object, kept as one shared INSTANCE, that ends the process with
 * System.exit(0). Exit does not return, so the Unit return in invoke is never reached.
 */
package com.torsazo.nightmode.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$AfterToggle extends Lambda implements Function0
{
    public static final MainActivity$AfterToggle INSTANCE = new MainActivity$AfterToggle();

    public MainActivity$AfterToggle()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
        endProcess();
        return Unit.INSTANCE;
    }

    public final void endProcess()
    {
        // Night mode was shut down and the screen finished 300 ms before; the process ends last.
        System.exit(0);
    }
}
