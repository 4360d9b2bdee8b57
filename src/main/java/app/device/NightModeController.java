/*
 * Switches a screen dimming mode on and off and sets its strength through one of two paths, chosen
 * by PermissionChecker.isSettingsEnabled(): writing the secure reduce_bright_colors settings, or
 * driving ScreenMaskService. The start, stop and level actions update the BrightnessPrefs flag or
 * level, start or stop NightModeService with an extra naming the path in use, and refresh the
 * quick settings tile. Failures of service calls, setting commands and reflection are caught and
 * wrapped with Outcome, and the void methods drop that value. A chain of nested delayed lambdas
 * runs a timed enable and disable test behind a dialog.
 */
package app.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.dialog.DialogHelper;
import app.dialog.DialogLauncher;
import app.dialog.TimeUtils;
import app.prefs.BrightnessPrefs;
import app.prefs.NightModeState;
import app.result.FailureHelper;
import app.result.Outcome;

import com.torsazo.nightmode.application.GlobalApplication;
import com.torsazo.nightmode.service.NightModeService;
import com.torsazo.nightmode.service.QuickStartTileService;
import com.torsazo.nightmode.service.ScreenMaskService;
import com.torsazo.nightmode.ui.activity.MainActivity;

import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NightModeController {
    /**
     * The delayed test steps below reach the controller through this shared instance.
     */
    public static final NightModeController instance = new NightModeController();

    /**
     * Reads the level saved for the path now in use, so switching path changes which stored value
     * comes back.
     */
    public final int getCurrentLevel() {
        return PermissionChecker.INSTANCE.isSettingsEnabled() ? BrightnessPrefs.getFullDarkLevel() : BrightnessPrefs.getMaskLevel();
    }

    public final void startNightMode() {
        // 判断是否开启rbc模式
        if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
            enableReduceBrightColors();
        } else {
            ScreenMaskService.Companion.startMask();
        }
        // The flag is saved before the service start, so it stays set even if that start throws.
        BrightnessPrefs.setNightModeOn(true);
        // start night mode service
        try {
            ComponentName name;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background start goes through startForegroundService. The intent
                // carries is_full_dark_mode_enable set to the current path.
                name = GlobalApplication.Companion.getAppContext().startForegroundService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
            } else {
                name = GlobalApplication.Companion.getAppContext().startService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
            }
            // The Outcome value is discarded and any Throwable is caught, so neither a result nor
            // a failure reaches the caller.
            Outcome.of(name);
        } catch (Throwable e) {
            Outcome.of(FailureHelper.create(e));
        }

        // The tile is refreshed whether or not the service call failed.
        QuickStartTileService.Companion.refreshTile(GlobalApplication.Companion.getAppContext());
    }

    public final void stopNightMode() {
        if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
            disableReduceBrightColors();
        } else {
            ScreenMaskService.Companion.stopMask();
        }
        BrightnessPrefs.setNightModeOn(false);
        // stop night mode service
        try {
            // The stop intent carries the same path extra as the start intent.
            Outcome.of(GlobalApplication.Companion.getAppContext().stopService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class))));
        } catch (Throwable e) {
            Outcome.of(FailureHelper.create(e));
        }

        QuickStartTileService.Companion.refreshTile(GlobalApplication.Companion.getAppContext());
    }

    public final void toggle() {
        // Chooses by the saved flag, not by querying the screen or the service.
        if (BrightnessPrefs.isNightModeOn()) {
            this.stopNightMode();
        } else {
            this.startNightMode();
        }

    }

    // Collapses the status bar panels through the hidden "statusbar" service.
    public final Object collapseStatusBar() {
        Object result;
        try {
            // The "statusbar" service is reached without a public manager type, so collapsePanels
            // is looked up on its runtime class and made accessible. A null service or a missing
            // method ends in the catch as a failure Outcome.
            Object statusBar = GlobalApplication.Companion.getAppContext().getSystemService("statusbar");
            Method collapsePanels = statusBar.getClass().getDeclaredMethod("collapsePanels");
            collapsePanels.setAccessible(true);
            result = Outcome.of(collapsePanels.invoke(statusBar));
        } catch (Throwable e) {
            result = Outcome.of(FailureHelper.create(e));
        }
        return result;
    }

    public final void setLevel(int level) {
        // update brightness
        if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
            // The settings path takes effect through applyLevelSetting, and the mask path through
            // the mask service.
            applyLevelSetting(level);
        } else {
            ScreenMaskService.Companion.setMaskLevel(level);
        }
        // Changing the level also turns the mode on, and the level is saved under the key of the
        // current path, which is where getCurrentLevel reads it back.
        BrightnessPrefs.setNightModeOn(true);
        //  save level
        saveLevel(level);
        // refresh & start night mode service
        try {
            ComponentName name;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                name = GlobalApplication.Companion.getAppContext().startForegroundService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
            } else {
                name = GlobalApplication.Companion.getAppContext().startService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
            }
            Outcome.of(name);
        } catch (Throwable e) {
            Outcome.of(FailureHelper.create(e));
        }
        QuickStartTileService.Companion.refreshTile(GlobalApplication.Companion.getAppContext());
    }

    public final void increaseLevel() {
        // Steps of 10 capped at getMaxLevel(), e.g. 75 on the mask path gives 80.
        int level = this.getCurrentLevel() + 10;
        this.setLevel(level > this.getMaxLevel() ? this.getMaxLevel() : level);
    }

    public final void decreaseLevel() {
        // Steps of 10, floored at getMinLevel(). E.g. 25 on the mask path gives 15, raised to 20;
        // on the settings path 5 gives -5, raised to 0.
        int level = this.getCurrentLevel() - 10;
        this.setLevel(level < this.getMinLevel() ? this.getMinLevel() : level);
    }

    public final void refreshService() {
        // Only when the saved flag is on: the setting path is reapplied and the service restarted,
        // while the mask service itself is not restarted here. The tile refreshes either way.
        if (BrightnessPrefs.isNightModeOn()) {
            if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
                enableReduceBrightColors();
            }
            // start night mode service
            ComponentName name;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    name = GlobalApplication.Companion.getAppContext().startForegroundService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
                } else {
                    name = GlobalApplication.Companion.getAppContext().startService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class)));
                }

                Outcome.of(name);
            } catch (Throwable e) {
                Outcome.of(FailureHelper.create(e));
            }

        }

        QuickStartTileService.Companion.refreshTile(GlobalApplication.Companion.getAppContext());

    }

    /**
     * Finishes the current MainActivity if there is one, and turns the active path off only when
     * asked. It then always stops the service and refreshes the tile. The saved on/off flag is not
     * changed here.
     */
    public final void exitNightMode(final boolean exitNightMode) {
        // finish main activity
        Activity currentActivity = MainActivity.Companion.getInstance();
        if (currentActivity != null) {
            currentActivity.finish();
        }

        if (exitNightMode) {
            if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
                disableReduceBrightColors();
            } else {
                ScreenMaskService.Companion.stopMask();
            }
        }

        // stop night mode service
        try {
            Outcome.of(GlobalApplication.Companion.getAppContext().stopService(this.putFullDarkModeExtra(new Intent(GlobalApplication.Companion.getAppContext(), NightModeService.class))));
        } catch (Throwable e) {
            Outcome.of(FailureHelper.create(e));
        }
        QuickStartTileService.Companion.refreshTile(GlobalApplication.Companion.getAppContext());
    }

    // 禁用全黑模式
    public final Object disableReduceBrightColors() {
        Object result;
        try {
            // If this call throws, the catch returns a failure and neither setting is written.
            PermissionChecker.INSTANCE.checkAndroidProcess();
            TimeUtils.execFirstLine("settings put secure reduce_bright_colors_persist_across_reboots 0");
            // The persist flag is written before the activation flag, and only the second
            // command's result is wrapped and returned.
            result = Outcome.of(TimeUtils.execFirstLine("settings put secure reduce_bright_colors_activated 0"));
        } catch (Throwable e) {
            result = Outcome.of(FailureHelper.create(e));
        }

        return result;
    }

    // 启用全黑模式
    public final Object enableReduceBrightColors() {
        Object result;
        try {
            PermissionChecker.INSTANCE.checkAndroidProcess();
            TimeUtils.execFirstLine("settings put secure reduce_bright_colors_persist_across_reboots 1");
            // Same order as disabling, with 1 written to both settings.
            result = Outcome.of(TimeUtils.execFirstLine("settings put secure reduce_bright_colors_activated 1"));
        } catch (Throwable e) {
            result = Outcome.of(FailureHelper.create(e));
        }

        return result;
    }

    /**
     * Levels on the settings path span 0 to 100, while the mask path is held to 20 to 80.
     */
    public final int getMinLevel() {
        return PermissionChecker.INSTANCE.isSettingsEnabled() ? 0 : 20;
    }

    public final int getMaxLevel() {
        return PermissionChecker.INSTANCE.isSettingsEnabled() ? 100 : 80;
    }

    // 保存当前level
    public final void saveLevel(int level) {
        if (PermissionChecker.INSTANCE.isSettingsEnabled()) {
            BrightnessPrefs.setFullDarkLevel(level);
        } else {
            BrightnessPrefs.setMaskLevel(level);
        }
    }

    public final Object applyLevelSetting(int level) {
        Object result;
        try {
            // The stored setting is inverted: level 30 writes 70, and level 100 writes 0.
            result = Outcome.of(TimeUtils.execFirstLine("settings put secure reduce_bright_colors_level " + (100 - level)));
        } catch (Throwable e) {
            result = Outcome.of(FailureHelper.create(e));
        }

        return result;
    }

    /**
     * Static entry points used by the delayed test steps, which hold no controller reference.
     */
    public static final Object runDisable(NightModeController controller) {
        return controller.disableReduceBrightColors();
    }

    public static final Object runEnable(NightModeController controller) {
        return controller.enableReduceBrightColors();
    }

    public final Intent putFullDarkModeExtra(Intent intent) {
        // Tells NightModeService which path is active: true for the settings path, false for the
        // mask.
        intent.putExtra("is_full_dark_mode_enable", PermissionChecker.INSTANCE.isSettingsEnabled());
        return intent;
    }

    /**
     * Opens a dialog through DialogLauncher and runs a test of about 1.5 seconds. After 500 ms the
     * settings path is enabled and 500 ms later it is disabled. After another 500 ms the dialog is
     * cancelled, the tested flag is set and callback runs.
     */
    public final void requestPermission(Context context, Function0<Unit> callback) {
        DialogLauncher.create(context, new NightModeController.DialogSetup(callback));
    }

    public static void exitNightModeDefault(NightModeController controller, boolean exitNightMode, int mask, Object marker) {
        // Bit 0 of mask replaces the passed flag with true; when that bit is clear, the caller's
        // value is used.
        if ((mask & 1) != 0) {
            exitNightMode = true;
        }

        controller.exitNightMode(exitNightMode);
    }

    /**
     * Last step of the test chain started by requestPermission.
     */
    public static final class FinishAfterDelay extends Lambda implements Function0 {
        public final DialogHelper dialog;
        public final Function0<Unit> callback;

        @Override
        public Object invoke() {
            this.finishSwitch();
            return Unit.INSTANCE;
        }

        public final void finishSwitch() {
            this.dialog.cancelDialog();

            // The flag is set once the enable and disable cycle has run, whatever the two commands
            // returned, since their Outcome values are never looked at.
            NightModeState.setTested(true);

            this.callback.invoke();
        }

        public FinishAfterDelay(DialogHelper dialog, Function0<Unit> callback) {
            super(0);
            this.dialog = dialog;
            this.callback = callback;
        }
    }

    /**
     * Second step: turns the settings path off and queues FinishAfterDelay 500 ms later.
     */
    public static final class DisableAfterDelay extends Lambda implements Function0 {
        public final DialogHelper dialog;
        public final Function0<Unit> callback;

        @Override
        public Object invoke() {
            this.disableAndWait();
            return Unit.INSTANCE;
        }

        public final void disableAndWait() {
            runDisable(NightModeController.instance);

            TimeUtils.postDelayed(500L, new FinishAfterDelay(this.dialog, this.callback));
        }

        public DisableAfterDelay(DialogHelper dialog, Function0<Unit> callback) {
            super(0);
            this.dialog = dialog;
            this.callback = callback;
        }
    }

    /**
     * First step, queued by DialogSetup: turns the settings path on and queues DisableAfterDelay
     * 500 ms later.
     */
    public static final class EnableAfterDelay extends Lambda implements Function0 {
        public final DialogHelper dialog;
        public final Function0<Unit> callback;

        @Override
        public Object invoke() {
            this.enableAndWait();
            return Unit.INSTANCE;
        }

        public final void enableAndWait() {
            runEnable(NightModeController.instance);
            TimeUtils.postDelayed(500L, new DisableAfterDelay(this.dialog, this.callback));
        }

        public EnableAfterDelay(DialogHelper dialog, Function0<Unit> callback) {
            super(0);
            this.dialog = dialog;
            this.callback = callback;
        }
    }

    /**
     * Passed to DialogLauncher.create. It casts its argument to DialogHelper, so any other type
     * throws ClassCastException.
     */
    public static final class DialogSetup extends Lambda implements Function1 {
        public final Function0<Unit> callback;

        public final void setupDialog(DialogHelper d) {
            d.setMessage("请稍后");
            d.setTitle("正在进行测试");
            // The first step is only queued here, so disableCancel below still runs before the
            // test starts.
            TimeUtils.postDelayed(500L, new EnableAfterDelay(d, this.callback));
            d.disableCancel();
        }

        @Override
        public Object invoke(Object dialog) {
            this.setupDialog((DialogHelper) dialog);
            return Unit.INSTANCE;
        }

        public DialogSetup(Function0<Unit> callback) {
            super(1);
            this.callback = callback;
        }
    }
}
