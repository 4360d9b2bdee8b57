/*
 * Click action for a dialog's payment button: invoke calls startAlipay, which parses an intent URI
 * with Intent.URI_ANDROID_APP_SCHEME and starts the resulting Intent from the held activity. Any
 * Throwable from parsing or starting, such as ActivityNotFoundException when no installed app
 * handles the intent, is caught and wrapped as an Outcome failure. That failure ends in a toast
 * instead of reaching the dialog.
 */
package com.torsazo.nightmode.ui.activity;

import android.content.Intent;

import app.dialog.DialogHelper;
import app.dialog.ToastHelper;
import app.result.FailureHelper;
import app.result.Outcome;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$DonateDialog$Alipay extends Lambda implements Function0
{
    public final DialogHelper dialog;
    public final MainActivity activity;

    public MainActivity$DonateDialog$Alipay(DialogHelper dialog, MainActivity activity)
    {
        super(0);
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public Object invoke()
    {
        startAlipay();
        return Unit.INSTANCE;
    }

    public final void startAlipay()
    {
        Object result;
        try
        {
            activity.startActivity(Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FPAYMENT_CODE_PLACEHOLDER%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end",
                    Intent.URI_ANDROID_APP_SCHEME));
            result = Outcome.of(Unit.INSTANCE);
        }
        catch (Throwable e)
        {
            result = Outcome.of(FailureHelper.create(e));
        }
        // The success or failure is read back from the wrapped result, and the toast is shown only
        // when it reports an exception.
        if (Outcome.exceptionOrNull(result) != null)
        {
            ToastHelper.show("没有安装支付宝或没有启动支付宝的权限");
        }
    }
}
