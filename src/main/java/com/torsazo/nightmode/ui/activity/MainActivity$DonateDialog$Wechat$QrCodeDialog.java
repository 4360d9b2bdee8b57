package com.torsazo.nightmode.ui.activity;

import android.widget.ImageView;

import com.torsazo.nightmode.R;

import i3.l_2;

import app.util.j_2;

import app.dialog.DialogHelper;

public final class MainActivity$DonateDialog$Wechat$QrCodeDialog extends j_2 implements l_2
{
    public final MainActivity activity;

    public MainActivity$DonateDialog$Wechat$QrCodeDialog(MainActivity activity)
    {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object b(Object o)
    {
        invoke((DialogHelper) o);
        return y2.l_2.a;
    }

    public final void invoke(DialogHelper dialog)
    {
        dialog.title("截图保存到相册并扫码");
        // The image view is built per dialog from the activity context and added below the title.
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.mipmap.wechat_pay_code);
        // 30 px of top padding separates the image from the dialog title.
        imageView.setPadding(0, 30, 0, 0);
        dialog.addView(imageView);
        // Only the button text is passed. The click action falls back to confirmButton's default.
        DialogHelper.confirmButton$default(dialog, "我知道了", null, 2, null);
    }
}
