/*
 * A setup function fitting DialogLauncher.create. It fills a DialogHelper with a title, the
 * changelog text from MainActivity's companion and one positive button. It captures nothing, so a
 * single INSTANCE serves every call.
 */
package com.torsazo.nightmode.ui.activity;

import app.dialog.DialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MainActivity$ChangelogDialog extends Lambda implements Function1
{
    public static final MainActivity$ChangelogDialog INSTANCE = new MainActivity$ChangelogDialog();

    public MainActivity$ChangelogDialog()
    {
        super(1);
    }

    @Override
    public Object invoke(Object o)
    {
        // This is the untyped entry point from Function1, and anything other than a DialogHelper
        // fails this cast.
        invoke((DialogHelper) o);
        return Unit.INSTANCE;
    }

    public final void invoke(DialogHelper dialog)
    {
        dialog.setTitle("更新记录");
        dialog.setMessage(MainActivity.Companion.getChangelogText());
        dialog.positiveButton("我知道了");
    }
}
