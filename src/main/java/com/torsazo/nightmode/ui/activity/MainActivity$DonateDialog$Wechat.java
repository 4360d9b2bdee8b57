/*
 * Negative-button action of the donate dialog: when invoked it calls DialogLauncher.create with a
 * QrCodeDialog builder bound to the same activity, which opens the QR-code dialog, and it returns
 * Unit as Function0 requires.
 */
package com.torsazo.nightmode.ui.activity;

import app.dialog.DialogLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$DonateDialog$Wechat extends Lambda implements Function0
{
    public final MainActivity activity;

    public MainActivity$DonateDialog$Wechat(MainActivity activity)
    {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke()
    {
        showQrCode();
        return Unit.INSTANCE;
    }

    public final void showQrCode()
    {
        DialogLauncher.create(activity, new MainActivity$DonateDialog$Wechat$QrCodeDialog(activity));
    }
}
