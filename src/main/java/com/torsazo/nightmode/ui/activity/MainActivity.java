/*
 * Main screen of a night-mode app that dims the display through a mask service and the shared
 * NightModeController. onActivityCreate shows a privacy dialog until agreement is stored; after
 * that, checkPrivacyAndSetup either sends a first run to the welcome screen or calls setupUi.
 * setupUi wires the day/night icon, the brightness SeekBar and the support icon, and may post the
 * donate dialog and show the changelog. Views are fetched through findCachedView's map. Pressing
 * back moves the task away and, when the timer preference is on, starts a Ticker calling
 * scheduleNightMode and takes a wake lock; onResume stops that Ticker and releases the lock.
 */
package com.torsazo.nightmode.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.NightModeController;
import app.device.PermissionChecker;
import app.device.WakeLockManager;
import app.dialog.DialogHelper;
import app.dialog.DialogLauncher;
import app.dialog.TimeUtils;
import app.prefs.BrightnessPrefs;
import app.prefs.NightModeState;
import app.result.FailureHelper;
import app.result.Outcome;
import util.Navigator;
import util.Ticker;

import com.torsazo.nightmode.R;
import com.torsazo.nightmode.activity.base.BaseActivity;
import com.torsazo.nightmode.service.ScreenMaskService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MainActivity extends BaseActivity
{
    /**
     * Static accessors for code outside this class; each getter forwards to a static access method
     * that reads the matching static field, so getInstance returns whatever setupUi last stored.
     */
    public static final class Companion
    {
        public final String getVersionName() { return MainActivity.accessVersionName(); }
        public final MainActivity getInstance() { return MainActivity.accessInstance(); }
        public final String getPrivacyText() { return MainActivity.accessPrivacyText(); }
        public final String getChangelogText() { return MainActivity.accessChangelogText(); }

        public Companion()
        {
        }
    }

    /**
     * Assigned in setupUi and read through accessInstance and Companion.getInstance; it is null
     * before any setupUi has run.
     */
    public static MainActivity instance;
    public static final Companion Companion = new Companion();
    /**
     * Compared with the stored last version in setupUi; a different value makes the changelog
     * dialog appear once and the new value is then stored.
     */
    public static String versionName = "1.66";
    public static String changelogText = "V1.66 #10\n  - \u4fee\u590d Android 10 \u53ca\u4ee5\u4e0b\u7cfb\u7edf\u5728\u5f00\u542f\u865a\u62df\u6309\u952e (\u5bfc\u822a\u680f) \u540e\u906e\u7f69\u4e0d\u80fd\u5168\u8986\u76d6\u7684\u95ee\u9898\n  - \u4f18\u5316\u504f\u597d\u8bbe\u7f6e\u5bf9\u8bdd\u6846\u5728\u5c0f\u5c4f\u8bbe\u5907\u4e0a\u7684\u663e\u793a\u6548\u679c\n\nV1.65 #9\n  - \u5347\u7ea7 API \u7248\u672c\u5230 33\uff0c\u9002\u914d Android 13\n  - \u4fee\u6b63\u90e8\u5206\u6587\u6848\n  - \u8f85\u52a9\u529f\u80fd\u6587\u6848\u4fee\u6539\u4e3a\u65e0\u969c\u788d\n  - \u4fee\u590d\u5bfc\u822a\u680f\u989c\u8272\u95ee\u9898\n  - \u4fee\u590d MIUI \u542f\u52a8\u524d\u53f0\u670d\u52a1\u4e0d\u663e\u793a\u901a\u77e5\u95ee\u9898\n  - \u4f18\u5316 ColorOS \u901a\u77e5\u5feb\u6377\u6309\u94ae\u98ce\u683c (\u53d6\u6d88\u901a\u77e5\u5c0f\u56fe\u6807\u7740\u8272)\n  - \u52a0\u5165\u5207\u6362\u8fd0\u884c\u6a21\u5f0f\u529f\u80fd (\u65e0\u969c\u788d\u3001\u6781\u6697)\n  - \u79fb\u9664\u4e3b\u754c\u9762\u9876\u90e8\u663e\u793a\u7684\u201c\u6781\u6697\u6a21\u5f0f\u201d\uff0c\u5408\u5e76\u5230\u8fd0\u884c\u6a21\u5f0f\n  - \u79fb\u9664\u52a8\u6001\u5e7f\u64ad\u6ce8\u518c\u5668\u6743\u9650\n  - \u5c1d\u8bd5\u89e3\u51b3\u65e0\u969c\u788d\u6a21\u5f0f\u5185\u5b58\u5360\u7528\u8fc7\u5927\u95ee\u9898\n\nV1.6 #8\n  - \u6839\u636e\u76f8\u5173\u8981\u6c42\uff0c\u52a0\u5165\u9690\u79c1\u653f\u7b56\n  - \u4fee\u590d\u5728 Android 12.1\u300113 \u540e\u53f0\u670d\u52a1\u5bfc\u81f4\u5d29\u6e83\u95ee\u9898\n  - \u591c\u89c8\u5feb\u6377\u901a\u77e5\u8c03\u6574\u5e76\u5408\u5e76\u5230\u524d\u53f0\u670d\u52a1\n  - \u6781\u6697\u6a21\u5f0f\u9ed8\u8ba4\u542f\u7528\u5f00\u673a\u81ea\u542f\u52a8\u529f\u80fd\n  - \u8c03\u6574\u901a\u77e5\u4e3a\u4f4e\u4f18\u5148\u7ea7\u9632\u6b62\u67d0\u4e9b\u8bbe\u5907\u53d1\u51fa\u632f\u52a8\u6216\u63d0\u793a\u97f3\n\nV1.5 #6\n  - \u5f15\u5bfc\u9875\u9762\u9002\u914d\u5f02\u5f62\u5c4f\u548c\u72b6\u6001\u680f\u3001\u5bfc\u822a\u680f\u989c\u8272\n  - \u5168\u65b0 Material You \u98ce\u683c\n  - \u5347\u7ea7 API \u7248\u672c\u5230 31\uff0c\u9002\u914d Android 12\n  - \u4f18\u5316\u901a\u77e5\u680f\u5c0f\u56fe\u6807\u4ee5\u53ca\u52a0\u5165\u989c\u8272\u9002\u914d\n  - \u9002\u914d\u5e76\u63a5\u7ba1 Android 12 \u539f\u751f\u7684\u6781\u6697\u6a21\u5f0f (\u9700\u8981 Root \u6743\u9650)\n  - \u52a0\u5165\u901a\u77e5\u76f8\u5173\u6743\u9650\u68c0\u67e5\u8bbe\u7f6e\n  - \u4fee\u590d\u90e8\u5206 ColorOS \u7cfb\u7edf\u65e0\u6cd5\u8bc6\u522b\u901a\u77e5\u680f\u5355\u8272\u56fe\u6807\n  - \u91cd\u65b0\u8bbe\u7f6e\u901a\u77e5\u4f18\u5148\u7ea7\u9632\u6b62\u901a\u77e5\u56fe\u6807\u88ab\u9690\u85cf\u4e14\u6709\u58f0\u97f3\u63d0\u793a\n  - \u4fee\u590d\u5f00\u542f\u8f85\u52a9\u529f\u80fd\u77ac\u95f4\u5c4f\u5e55\u95ea\u70c1\u95ee\u9898\n  - \u589e\u52a0\u901a\u77e5\u680f\u5feb\u6377\u6309\u94ae\u8c03\u6574\u4eae\u5ea6\u529f\u80fd\n  - \u589e\u52a0\u4eae\u5ea6\u767e\u5206\u6bd4\u7684\u663e\u793a\n  - #7 \u4fee\u590d\u4e00\u4e2a\u95ea\u5c4f\u548c\u65e0\u6cd5\u9000\u51fa\u7684\u95ee\u9898\n\nV1.3 #5\n  - \u9002\u914d Pad \u8bbe\u5907 (\u5168\u5c40\u6a2a\u5c4f)\n  - \u4fee\u590d Pad \u8bbe\u5907\u906e\u7f69\u8986\u76d6\u4e0d\u5168\u7684\u95ee\u9898\n  - \u5347\u7ea7 API \u7248\u672c\u5230 30\uff0c\u589e\u52a0\u6700\u4f4e Android 5.0 \u7cfb\u7edf\u652f\u6301\n  - \u4f18\u5316\u754c\u9762\u5706\u89d2\u8bbe\u8ba1\n  - \u9759\u97f3\u901a\u77e5\u680f\u5feb\u6377\u5165\u53e3\u63d0\u9192\n  - \u8bbe\u7f6e\u754c\u9762\u52a0\u5165\u5b98\u65b9\u7f51\u7ad9\u5730\u5740\n\nV1.2 #3\n  - \u4fee\u590d\u90e8\u5206\u624b\u673a\u548c\u90e8\u5206\u7cfb\u7edf\u906e\u7f69\u8986\u76d6\u4e0d\u5168\u95ee\u9898\n  - \u4fee\u590d\u542f\u52a8\u5f15\u5bfc\u9875\u9762\u7684\u9519\u522b\u5b57\n  - \u6dfb\u52a0\u8f85\u52a9\u529f\u80fd (\u65e0\u969c\u788d) \u5f00\u542f\u5e2e\u52a9\n\nV1.1 #2\n  - \u4fee\u590d\u90e8\u5206\u624b\u673a\u906e\u7f69\u8986\u76d6\u4e0d\u5168\u7684\u95ee\u9898\n  - \u589e\u52a0\u684c\u9762\u56fe\u6807 Shortcut \u5207\u6362\u529f\u80fd\n  - \u5e94\u7528\u754c\u9762\u9ed8\u8ba4\u5f00\u542f\u6df1\u8272\u6a21\u5f0f\n  - \u90e8\u5206\u754c\u9762 UI \u4f18\u5316\n  - \u589e\u52a0\u5b9a\u65f6\u5f00\u5173\u591c\u95f4\u6a21\u5f0f\u529f\u80fd\n  - \u589e\u52a0\u5b8c\u5168\u9000\u51fa\u529f\u80fd\n\nV1.0 #1\n  - \u9996\u6b21\u63d0\u4ea4";
    /**
     * Message of the privacy dialog built in onActivityCreate, read through
     * Companion.getPrivacyText.
     */
    public static String privacyText = "\u57fa\u672c\u58f0\u660e\n\n\u672c\u5e94\u7528\u4e0d\u4f1a\u6536\u96c6\u60a8\u4efb\u4f55\u9690\u79c1\u4fe1\u606f\uff0c\u5b83\u4ec5\u4f1a\u5728\u5fc5\u8981\u65f6\u67e5\u8be2\u4ee5\u4e0b\u4e0e\u60a8\u4e2a\u4eba\u4fe1\u606f\u65e0\u5173\u7684\u5185\u5bb9\uff1a\n\n\u7533\u8bf7\u7684\u6743\u9650\n\u7cfb\u7edf\u7ea7\u522b\u7a97\u53e3\u3001\u60ac\u6d6e\u7a97\uff1a\u7528\u4e8e\u591c\u89c8\u7684\u6838\u5fc3\u591c\u95f4\u6a21\u5f0f\u906e\u7f69\u529f\u80fd\u5b9e\u73b0\u3002\n\u8f85\u52a9\u529f\u80fd (\u65e0\u969c\u788d)\uff1a\u7528\u4e8e\u5728\u514d Root \u60c5\u51b5\u4e0b\u591c\u89c8\u7684\u6838\u5fc3\u591c\u95f4\u6a21\u5f0f\u906e\u7f69\u529f\u80fd\u5b9e\u73b0\u3002\n\u7f51\u7edc\uff1a\u7528\u4e8e\u5185\u7f6e\u6d4f\u89c8\u5668\u6d4f\u89c8\u670d\u52a1\u5668\u4e0a\u52a8\u6001\u7684\u4f7f\u7528\u6559\u7a0b\u9875\u9762\u3002\n\n\u672c\u653f\u7b56\u7684\u66f4\u65b0\n\n\u6211\u4eec\u53ef\u80fd\u4f1a\u4e0d\u5b9a\u671f\u66f4\u65b0\u9690\u79c1\u653f\u7b56\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u6253\u5f00\u6b64\u9875\u9762\u67e5\u8be2\u6700\u65b0\u7248\u672c\u7684\u9690\u79c1\u653f\u7b56\u3002\n\n\u66f4\u65b0\u65e5\u671f\uff1a2023.03.22";
    /**
     * Created by restartAutoTimer; it stays null until the first back press with the timer
     * preference on, and a stopped Ticker is kept rather than cleared, so each stop site checks
     * for null first.
     */
    public Ticker timer;
    /**
     * Per-instance map from view id to the view found by findCachedView, filled lazily on first
     * lookup of each id.
     */
    public Map<Integer, View> viewCache;

    public MainActivity()
    {
        super();
        viewCache = new LinkedHashMap<Integer, View>();
    }

    /**
     * Runs from checkPrivacyAndSetup after privacy is agreed and the first run is over.
     * setContentView comes before any findCachedView call, since the cache keeps the first
     * non-null lookup. If permissions are not ready, the activity finishes and opens the
     * permission guide, and none of the views are wired.
     */
    public final void setupUi()
    {
        instance = this;
        NightModeController controller = NightModeController.instance;
        ScreenMaskService.Companion.prepare();
        setContentView(R.layout.activity_main);
        if (!(PermissionChecker.INSTANCE.isReady()))
        {
            this.finish();
            Navigator.startPermissionGuide(this);
        }
        else
        {
            controller.refreshService();
            ((LinearLayout) this.findCachedView(R.id.activity_main_root)).setOnClickListener(view -> MainActivity.ignoreClick(view));
            ((LinearLayout) this.findCachedView(R.id.activity_main_less)).setOnClickListener(view -> MainActivity.backPressFromView(MainActivity.this, view));
            ((ImageView) this.findCachedView(R.id.activity_main_daynight_icon)).setOnClickListener(view -> MainActivity.toggleNightMode(MainActivity.this, view));
            ((SeekBar) this.findCachedView(R.id.activity_main_seek)).setMax(controller.getMaxLevel() - controller.getMinLevel());
            ((SeekBar) this.findCachedView(R.id.activity_main_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Changes made by code, such as setProgress in initBrightnessBar, are ignored
                    // here, so only dragging changes the controller level.
                    if (!fromUser)
                    {
                        return;
                    }
                    NightModeController controller = NightModeController.instance;
                    // The minimum is added back to turn progress into a level, and the label and
                    // icon are then redrawn to match the new state.
                    controller.setLevel(progress + controller.getMinLevel());
                    MainActivity.refreshBrightnessLabel(MainActivity.this);
                    MainActivity.refreshNightIcon(MainActivity.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    // When isSettingsEnabled is false, the mask service is prepared again as soon
                    // as a drag begins, before any level change arrives.
                    if (!PermissionChecker.INSTANCE.isSettingsEnabled())
                    {
                        ScreenMaskService.Companion.prepare();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
            ((ImageView) this.findCachedView(R.id.activity_main_site_icon)).setOnClickListener(view -> MainActivity.showSupportDialog(MainActivity.this, view));
            // Called after the listener is attached; its setProgress is not from the user, so the
            // listener returns early and the level is not written back.
            this.initBrightnessBar();
            this.updateRecentsExclusion();
            // The donate prompt is posted 500 ms later and the stored flag is cleared right away,
            // so a setupUi run before the delay ends does not post a second one.
            if (NightModeState.isShowDonate())
            {
                final class DonateLater extends Lambda implements Function0
                {
                    public DonateLater()
                    {
                        super(0);
                    }

                    @Override
                    public Object invoke()
                    {
                        showDonate();
                        return Unit.INSTANCE;
                    }

                    public final void showDonate()
                    {
                        MainActivity.showDonateDialogResult(MainActivity.this);
                    }
                }
                // The local DonateLater class reaches the enclosing method through the static
                // bridge showDonateDialogResult.
                TimeUtils.postDelayed(500L, new DonateLater());
                NightModeState.setShowDonate(false);
            }
            // A stored version that differs from versionName, including none stored yet, is
            // overwritten and the changelog is shown, so it appears once per version change.
            if (!(Objects.equals(NightModeState.getLastVersion(), versionName)))
            {
                NightModeState.setLastVersion(versionName);
                this.showChangelog();
            }
        }
    }

    /**
     * Syncs icon, label and bar with the controller's current level, using the same offset as the
     * seek listener: current level 50 with minimum 20 gives progress 30. updateNightIcon may also
     * finish the activity when permissions are not ready.
     */
    public final void initBrightnessBar()
    {
        updateNightIcon();
        refreshBrightnessLabel();
        ((SeekBar) this.findCachedView(R.id.activity_main_seek))
                .setProgress(
                NightModeController.instance.getCurrentLevel() - NightModeController.instance.getMinLevel());
    }

    /**
     * Click handler for the "less" layout; it goes through onBackPressed so the same hide, move
     * and timer steps run as for the back key.
     */
    public static final void backPressFromView(MainActivity activity, View view)
    {
        activity.onBackPressed();
    }

    /**
     * Shows the raw current level followed by a percent sign, not a share of the bar range; level
     * 35 is shown as "35%" whatever the minimum is.
     */
    public final void refreshBrightnessLabel()
    {
        ((TextView) this.findCachedView(R.id.activity_main_level_text)).setText(NightModeController.instance.getCurrentLevel() + "%");
    }

    /**
     * Returns the Unit from DialogLauncher.create for the changelog builder; other classes reach
     * it through accessShowChangelog.
     */
    public final Unit showChangelog()
    {
        return DialogLauncher.create(this, MainActivity$ChangelogDialog.INSTANCE);
    }

    /**
     * Static bridges such as this one let lambdas and local classes call the instance methods;
     * each only forwards.
     */
    public static final Object applyRecentsExclusionResult(MainActivity activity)
    {
        return activity.updateRecentsExclusion();
    }

    public static final Unit showDonateDialogResult(MainActivity activity)
    {
        return activity.showDonateDialog();
    }

    /**
     * Click handler for the day/night icon: the controller flips the mode first, so the icon
     * redraw reads the state after the toggle.
     */
    public static final void toggleNightMode(MainActivity activity, View view)
    {
        NightModeController.instance.toggle();
        activity.updateNightIcon();
    }

    /**
     * The icon follows the stored night-mode preference rather than asking the controller. When
     * permissions are no longer ready, the activity finishes and opens the permission guide
     * instead of redrawing.
     */
    public final void updateNightIcon()
    {
        if (!(PermissionChecker.INSTANCE.isReady()))
        {
            this.finish();
            Navigator.startPermissionGuide(this);
        }
        else
        {
            ((ImageView) this.findCachedView(R.id.activity_main_daynight_icon))
                    .setImageResource(BrightnessPrefs.isNightModeOn()
                            ? R.drawable.ic_night
                            : R.drawable.ic_day);
        }
    }

    /**
     * Runs on every back press. With the timer preference on, any earlier Ticker is stopped before
     * a new one replaces it, so at most one started here keeps running, and a wake lock is
     * acquired. With it off, the Ticker is stopped but kept, and the lock is released.
     */
    public final void restartAutoTimer()
    {
        if (BrightnessPrefs.isTimerEnabled())
        {
            if (this.timer != null)
            {
                this.timer.stop();
            }
            this.timer = new Ticker(300, MainActivity::scheduleNightMode);
            this.timer.start();
            WakeLockManager.INSTANCE.acquireWakeLock();
        }
        else
        {
            if (this.timer != null)
            {
                this.timer.stop();
            }
            WakeLockManager.INSTANCE.releaseWakeLock();
        }
    }

    /**
     * Builds the donate dialog: the positive button gets the Alipay action, which also holds the
     * dialog, and the negative button gets the Wechat action, which opens the QR-code dialog.
     */
    public final Unit showDonateDialog()
    {
        final class DonateDialog extends Lambda implements Function1
        {
            public DonateDialog()
            {
                super(1);
            }

            @Override
            public Object invoke(Object o)
            {
                invoke((DialogHelper) o);
                return Unit.INSTANCE;
            }

            public final void invoke(DialogHelper dialog)
            {
                dialog.setTitle("捐赠支持");
                dialog.setMessage("若你觉得本应用好用，不妨请我喝杯奶茶如何？感谢你的小小心意。");
                dialog.positiveButton("支付宝", new MainActivity$DonateDialog$Alipay(dialog, MainActivity.this));
                dialog.negativeButton("微信", new MainActivity$DonateDialog$Wechat(MainActivity.this));
            }
        }
        return DialogLauncher.create(this, new DonateDialog());
    }

    // Looks up a view once and reuses it on later calls
    public View findCachedView(int id)
    {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // An id with no view in the current layout returns null and is not cached, so a later call
        // looks it up again. Callers cast and use the result directly, so each id they pass must
        // exist in activity_main.
        if (view == null)
        {
            View found = this.findViewById(id);
            if (found == null)
            {
                return null;
            }

            cache.put(id, found);
            view = found;
        }

        return view;
    }

    /**
     * Reached through runNightModeToggle. The wake lock is released first, then the controller
     * exits night mode with the isSettingsEnabled flag, and AfterToggle is posted to run 300 ms
     * later.
     */
    public final void applyNightModeToggle()
    {
        WakeLockManager.INSTANCE.releaseWakeLock();
        NightModeController controller = NightModeController.instance;
        controller.exitNightMode(PermissionChecker.INSTANCE.isSettingsEnabled());
        TimeUtils.postDelayed(300L, MainActivity$AfterToggle.INSTANCE);
    }

    /**
     * Entry point from BaseActivity. Until privacy is agreed, only the non-cancellable privacy
     * dialog is shown, and its Agree and Disagree actions receive this activity; setup does not
     * run from here in that case. Once agreement is stored, checkPrivacyAndSetup runs right away.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        this.setupImmersiveWindow();
        if (!(NightModeState.isPrivacyAgreed()))
        {
            final class PrivacyDialog extends Lambda implements Function1
            {
                public PrivacyDialog()
                {
                    super(1);
                }

                @Override
                public Object invoke(Object o)
                {
                    invoke((DialogHelper) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(DialogHelper dialog)
                {
                    dialog.setTitle("夜览 - 隐私政策");
                    dialog.setMessage(MainActivity.Companion.getPrivacyText());
                    dialog.positiveButton("同意", new MainActivity$PrivacyDialog$Agree(dialog, MainActivity.this));
                    dialog.negativeButton("不同意", new MainActivity$PrivacyDialog$Disagree(dialog, MainActivity.this));
                    dialog.disableCancel();
                }
            }
            DialogLauncher.create(this, new PrivacyDialog());
        }
        else
        {
            MainActivity.checkPrivacyAndSetup(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        // When the app is shown in recents, the content is swapped for the "recent" layout and the
        // move to the back is posted 100 ms later, after the swap. onResume swaps the two back.
        if (BrightnessPrefs.isShowInRecents())
        {
            ((LinearLayout) this.findCachedView(R.id.activity_main_root))
                    .setVisibility(View.GONE);
            ((LinearLayout) this.findCachedView(R.id.activity_main_recent))
                    .setVisibility(View.VISIBLE);
            final class MoveToBackAction extends Lambda implements Function0
            {
                public MoveToBackAction()
                {
                    super(0);
                }

                @Override
                public Object invoke()
                {
                    moveToBack();
                    return Unit.INSTANCE;
                }

                public final void moveToBack()
                {
                    MainActivity.this.moveTaskToBack(true);
                }
            }
            TimeUtils.postDelayed(100L, new MoveToBackAction());
        }
        else
        {
            // Passing true lets the task move back even if this activity is not the root of its
            // task.
            this.moveTaskToBack(true);
        }
        // Runs right away on both paths, before the delayed move, so the timer state follows the
        // current preference on each back press.
        this.restartAutoTimer();
    }

    @Override
    public void onResume()
    {
        // Undoes what onBackPressed changed: content visible, placeholder gone. It also stops the
        // timer while the screen is shown.
        super.onResume();
        // Any Throwable, such as a NullPointerException from a missing view, is wrapped in an
        // Outcome and dropped, as is the success value, so onResume itself never throws from this
        // block.
        try
        {
            ((LinearLayout) this.findCachedView(R.id.activity_main_root))
                    .setVisibility(View.VISIBLE);
            ((LinearLayout) this.findCachedView(R.id.activity_main_recent))
                    .setVisibility(View.GONE);
            Unit result;
            // The cancelled timer stays referenced. restartAutoTimer cancels it again before
            // replacing it, and takes the wake lock released here again.
            if (this.timer != null)
            {
                this.timer.stop();
                WakeLockManager.INSTANCE.releaseWakeLock();
                result = Unit.INSTANCE;
            }
            else
            {
                result = null;
            }
            Outcome.of(result);
        }
        catch (Throwable e)
        {
            Outcome.of(FailureHelper.create(e));
        }
    }

    public static final void refreshNightIcon(MainActivity activity)
    {
        activity.updateNightIcon();
    }

    /**
     * Applies the show-in-recents preference to each AppTask of this app, with exclusion set to
     * its negation. The returned Outcome holds Unit when tasks were updated, null when the service
     * is missing or the task list is null or empty, and a failure when any call throws.
     */
    public final Object updateRecentsExclusion()
    {
        try
        {
            Object service = this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager systemService;
            if (service instanceof ActivityManager)
            {
                systemService = (ActivityManager) service;
            }
            else
            {
                systemService = null;
            }

            Unit result = null;
            if (systemService != null)
            {
                List<ActivityManager.AppTask> appTasks = systemService.getAppTasks();
                if (appTasks != null)
                {
                    // An empty list is treated the same as a null one, so the result stays null
                    // and no task is touched.
                    List<ActivityManager.AppTask> tasks = !appTasks.isEmpty()
                            ? appTasks
                            : null;
                    if (tasks != null)
                    {
                        Iterator<ActivityManager.AppTask> iterator = tasks.iterator();
                        while (iterator.hasNext())
                        {
                            ActivityManager.AppTask task = iterator.next();
                            task.setExcludeFromRecents(!BrightnessPrefs.isShowInRecents());
                        }
                        result = Unit.INSTANCE;
                    }
                }
            }

            return Outcome.of(result);
        }
        catch (Throwable e)
        {
            return Outcome.of(FailureHelper.create(e));
        }
    }

    /**
     * Called from onActivityCreate when privacy is already agreed, and through
     * accessCheckPrivacyAndSetup. On a first run, the welcome screen starts and this activity
     * finishes; otherwise setupUi builds the main screen.
     */
    public static final void checkPrivacyAndSetup(MainActivity activity)
    {
        if (NightModeState.isFirstRun())
        {
            Navigator.startWelcome(activity);
            activity.finish();
        }
        else
        {
            activity.setupUi();
        }
    }

    // Switches night mode when the configured on or off time is reached
    public static final void scheduleNightMode()
    {
        // Nothing is switched while permissions are not ready, even if a Ticker keeps calling this
        // method.
        if (!(PermissionChecker.INSTANCE.isReady()))
        {
            return;
        }
        // The stored time plus ":00" must equal getCurrentTimeWithSeconds exactly, so a stored
        // "22:30" matches only when the current string is "22:30:00". The night-mode check stops a
        // repeat of an action already in effect. If both times are equal, the current state
        // decides which branch runs.
        if (BrightnessPrefs.isOpenTimerEnabled() && Objects.equals(TimeUtils.INSTANCE.getCurrentTimeWithSeconds(),
                (BrightnessPrefs.getOpenTime() + ":00"))
                && !BrightnessPrefs.isNightModeOn())
        {
            TimeUtils.INSTANCE.runAction(MainActivity$AutoNightOn.INSTANCE);
        }
        else if (BrightnessPrefs.isCloseTimerEnabled() && Objects.equals(TimeUtils.INSTANCE.getCurrentTimeWithSeconds(),
                (BrightnessPrefs.getCloseTime() + ":00"))
                && BrightnessPrefs.isNightModeOn())
        {
            TimeUtils.INSTANCE.runAction(MainActivity$AutoNightOff.INSTANCE);
        }
    }

    /**
     * Empty handler for the root layout; attaching a listener makes the root clickable, so its
     * taps are consumed without any action.
     */
    public static final void ignoreClick(View view)
    {
    }

    /**
     * Click handler for the site icon; it opens the dialog that the SupportDialog builder fills,
     * bound to this activity.
     */
    public static final void showSupportDialog(MainActivity activity, View view)
    {
        DialogLauncher.create(activity, new MainActivity$SupportDialog(activity));
    }

    /**
     * The static methods from here on give lambdas, companion getters and other classes access to
     * instance methods and static fields; each does a single forward or return.
     */
    public static final void accessCheckPrivacyAndSetup(MainActivity activity)
    {
        checkPrivacyAndSetup(activity);
    }

    public static final void runNightModeToggle(MainActivity activity)
    {
        activity.applyNightModeToggle();
    }

    public static final String accessVersionName()
    {
        return versionName;
    }

    public static final MainActivity accessInstance()
    {
        return instance;
    }

    public static final String accessPrivacyText()
    {
        return privacyText;
    }

    public static final String accessChangelogText()
    {
        return changelogText;
    }

    public static final void refreshBrightnessLabel(MainActivity activity)
    {
        activity.refreshBrightnessLabel();
    }

    public static final Unit accessShowChangelog(MainActivity activity)
    {
        return activity.showChangelog();
    }
}
