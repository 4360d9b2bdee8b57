package com.torsazo.nightmode.ui.activity;

import android.content.Context;
import android.content.Intent;

import i3.a_2;

import app.util.j_2;

import app.dialog.DialogHelper;
import app.dialog.ToastHelper;

import y2.f_2;
import y2.g_2;
import y2.l_2;

public final class MainActivity$DonateDialog$Alipay extends j_2 implements a_2
{
    public final DialogHelper dialog;
    public final MainActivity activity;

    public MainActivity$DonateDialog$Alipay(DialogHelper dialog, MainActivity activity)
    {
        super(0);
        this.dialog = dialog;
        // Kept so the button action can reach the dialog and launch from the activity.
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
        Context context = activity;
        Object result;
        try
        {
            f_2.a_2 companion = f_2.a;
            context.startActivity(Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FPAYMENT_CODE_PLACEHOLDER%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end",
                    2));
            result = f_2.b(l_2.a);
        }
        catch (Throwable e)
        {
            f_2.a_2 companion = f_2.a;
            result = f_2.b(g_2.a(e));
        }
        if (f_2.d(result) != null)
        {
            // A failed launch is reported with a toast, and the dialog action otherwise completes
            // normally.
            ToastHelper.show("没有安装支付宝或没有启动支付宝的权限");
        }
    }
}
