/*
 * A zero-argument callback for the privacy dialog's agree choice, holding the dialog and the
 * activity it was built with. It persists the agreement first and then hands control back to that
 * activity.
 */
package com.torsazo.nightmode.ui.activity;

import app.dialog.DialogHelper;
import app.prefs.NightModeState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$PrivacyDialog$Agree extends Lambda implements Function0
{
    public final DialogHelper dialog;
    public final MainActivity activity;

    public MainActivity$PrivacyDialog$Agree(DialogHelper dialog, MainActivity activity)
    {
        super(0);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public Object invoke()
    {
        agree();
        return Unit.INSTANCE;
    }

    public final void agree()
    {
        // Stored before setup goes on, so the dialog is not asked again on the next launch.
        NightModeState.setPrivacyAgreed(true);
        // The activity resumes its checks with the agreement already written to preferences.
        MainActivity.accessCheckPrivacyAndSetup(activity);
    }
}
