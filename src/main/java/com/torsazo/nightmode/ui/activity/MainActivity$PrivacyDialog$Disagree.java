/*
 * A zero-argument callback for the privacy dialog's disagree choice, holding the dialog and
 * activity passed in. It only finishes that activity and stores nothing, so the agreement stays
 * unset.
 */
package com.torsazo.nightmode.ui.activity;

import app.dialog.DialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$PrivacyDialog$Disagree extends Lambda implements Function0
{
    public final DialogHelper dialog;
    public final MainActivity activity;

    public MainActivity$PrivacyDialog$Disagree(DialogHelper dialog, MainActivity activity)
    {
        super(0);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public Object invoke()
    {
        disagree();
        return Unit.INSTANCE;
    }

    public final void disagree()
    {
        // Nothing is set up without the agreement, so the screen closes.
        activity.finish();
    }
}
