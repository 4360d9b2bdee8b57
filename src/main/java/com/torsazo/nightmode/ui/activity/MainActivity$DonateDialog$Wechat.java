package com.torsazo.nightmode.ui.activity;

import i3.a_2;

import app.util.j_2;

import app.dialog.DialogLauncher;

import y2.l_2;

public final class MainActivity$DonateDialog$Wechat extends j_2 implements a_2
{
    public final MainActivity activity;

    public MainActivity$DonateDialog$Wechat(MainActivity activity)
    {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object a()
    {
        invoke();
        return l_2.a;
    }

    public final void invoke()
    {
        MainActivity activity = this.activity;
        // Opens a second dialog with the QR image instead of launching another app.
        DialogLauncher.create(activity, new MainActivity$DonateDialog$Wechat$QrCodeDialog(activity));
    }
}
