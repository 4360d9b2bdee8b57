/*
 * Fills in the QR-code dialog opened by the Wechat action. The untyped invoke casts its argument
 * to DialogHelper and calls the typed invoke. That one sets the title, makes an ImageView from the
 * wechat_pay_code mipmap with 30 pixels of top padding as the content view, and adds one positive
 * button that carries only its text.
 */
package com.torsazo.nightmode.ui.activity;

import android.widget.ImageView;

import com.torsazo.nightmode.R;

import app.dialog.DialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$DonateDialog$Wechat$QrCodeDialog extends Lambda implements Function1
{
    public final MainActivity activity;

    public MainActivity$DonateDialog$Wechat$QrCodeDialog(MainActivity activity)
    {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object o)
    {
        invoke((DialogHelper) o);
        return Unit.INSTANCE;
    }

    public final void invoke(DialogHelper dialog)
    {
        dialog.setTitle("截图保存到相册并扫码");
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.mipmap.wechat_pay_code);
        imageView.setPadding(0, 30, 0, 0);
        dialog.setContentView(imageView);
        // Only the button text is passed. The click action falls back to positiveButton's default.
        dialog.positiveButton("我知道了");
    }
}
