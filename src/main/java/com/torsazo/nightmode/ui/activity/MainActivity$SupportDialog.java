/*
 * A setup function that fills a DialogHelper from the support_menu layout. It wires each row to a
 * MainActivity action on the activity it was built with.
 */
package com.torsazo.nightmode.ui.activity;

import android.view.View;
import android.widget.Switch;

import com.torsazo.nightmode.R;

import app.dialog.DialogHelper;
import app.prefs.BrightnessPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Donate, changelog, show in recents and exit; each closes this dialog but the recents switch.
 */
public final class MainActivity$SupportDialog extends Lambda implements Function1
{
    public final MainActivity activity;

    public MainActivity$SupportDialog(MainActivity activity)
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

    public final void invoke(final DialogHelper dialog)
    {
        dialog.setTitle("偏好设置");
        View view = dialog.inflateView(R.layout.support_menu);
        // Each button cancels this dialog before starting its action, so the dialog is gone before
        // that action starts.
        view.findViewById(R.id.support_donate).setOnClickListener(v -> {
            dialog.cancelDialog();
            MainActivity.showDonateDialogResult(activity);
        });
        view.findViewById(R.id.support_changelog).setOnClickListener(v -> {
            dialog.cancelDialog();
            MainActivity.accessShowChangelog(activity);
        });
        Switch recents = view.findViewById(R.id.support_recents);
        // The stored value is set before the listener is attached, so showing it does not trigger
        // a write.
        recents.setChecked(BrightnessPrefs.isShowInRecents());
        recents.setOnCheckedChangeListener((button, checked) -> {
            // The preference is written before the activity applies the change, so both follow
            // every flip while the dialog stays open.
            BrightnessPrefs.setShowInRecents(checked);
            MainActivity.applyRecentsExclusionResult(activity);
        });
        view.findViewById(R.id.support_exit).setOnClickListener(v -> {
            dialog.cancelDialog();
            MainActivity.runNightModeToggle(activity);
        });
        dialog.positiveButton("完成");
    }
}
