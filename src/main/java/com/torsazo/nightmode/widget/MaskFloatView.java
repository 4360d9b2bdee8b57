/*
 * A black view whose alpha dims what lies beneath it; mask level maps to alpha (100 - level) /
 * 100. showMask and hideMask fade over 500ms, save the on/off state in BrightnessPrefs and call
 * QuickStartTileService's refreshTile. showMask posts an ongoing notification, id 1015, that opens
 * MainActivity and has an action opening CarryStopActivity; hideMask cancels it. The animating
 * flag and fadeHandler coordinate fades: a call made while a fade is pending skips the animation
 * and sets visibility at once. The constructor restores the saved level and state, so creating the
 * view already runs one of the two.
 */
package com.torsazo.nightmode.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.torsazo.nightmode.R;
import com.torsazo.nightmode.activity.CarryStopActivity;
import com.torsazo.nightmode.activity.MainActivity;
import com.torsazo.nightmode.service.QuickStartTileService;

import androidx.core.app.NotificationCompat;

import app.prefs.BrightnessPrefs;

// 蒙版视图
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "unused"})
public final class MaskFloatView extends View
{
    // Set only by showNotification, so cancelNotification does nothing until this instance has
    // posted a notification.
    public NotificationManager notificationManager;

    // True while a fade's timer is pending; the timers check it so that a flag cleared in the
    // meantime makes them do nothing.
    public boolean animating;

    // Runs each fade's end; a new fade first drops the timer of the one before it.
    private final Handler fadeHandler = new Handler();

    public MaskFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#000000"));
        // For a saved level of 30 this gives alpha 0.7.
        setAlpha((float) (100 - BrightnessPrefs.getMaskLevel()) / 100);
        if (BrightnessPrefs.isNightModeOn()) {
            showMask();
        } else {
            // At construction notificationManager is still null, so the cancel inside hideMask has
            // no effect, but the fade and the GONE timer still run.
            hideMask();
        }
    }

    // AlphaAnimation's value multiplies the view's own alpha, so the mask level is kept during the
    // fade.
    private Animation getAlphaDisAni() {
        AlphaAnimation alphaDisAnimation = new AlphaAnimation(1, 0);
        alphaDisAnimation.setDuration(500);
        return alphaDisAnimation;
    }

    private Animation getAlphaShowAni() {
        AlphaAnimation alphaShowAnimation = new AlphaAnimation(0, 1);
        alphaShowAnimation.setDuration(500);
        return alphaShowAnimation;
    }

    // 隐藏蒙版方法
    public void hideMask() {
        if (!animating) {
            animating = true;
            this.startAnimation(getAlphaDisAni());
            // The delay matches the 500ms fade. The handler needs a Looper on the thread that made
            // the view.
            fadeHandler.removeCallbacksAndMessages(null);
            fadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A call during the fade takes the else branch, which clears animating without
                    // removing this timer. Example: hide then show within 500ms; show sets VISIBLE
                    // and clears the flag, so this timer returns and the mask stays shown.
                    if (!MaskFloatView.this.animating)
                        return;
                    MaskFloatView.this.setVisibility(GONE);
                    MaskFloatView.this.animating = false;
                }
            }, 500);
        } else {
            animating = false;
            this.setVisibility(GONE);
        }
        // The stored state, tile refresh and notification change happen whether or not a fade ran.
        BrightnessPrefs.setNightModeOn(false);
        QuickStartTileService.Companion.refreshTile(getContext());
        cancelNotification();
    }

    // 显示蒙版方法
    public void showMask() {
        if (!animating) {
            animating = true;
            this.setVisibility(VISIBLE);
            this.startAnimation(getAlphaShowAni());
            fadeHandler.removeCallbacksAndMessages(null);
            fadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MaskFloatView.this.animating)
                        return;
                    MaskFloatView.this.animating = false;
                }
            }, 500);
        } else {
            // Interrupting a pending hide: the view becomes visible at once and the hide timer
            // later finds the flag cleared.
            animating = false;
            this.setVisibility(VISIBLE);
        }
        BrightnessPrefs.setNightModeOn(true);
        QuickStartTileService.Companion.refreshTile(getContext());
        showNotification();
    }

    // 显示最小化通知方法
    public void showNotification() {
        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O on; creating one again with the same id is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("night_mode_id", "夜览快捷通知", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "night_mode_id");
        notificationBuilder.setSmallIcon(R.drawable.day_collapse);
        // Request codes 0 and 1 keep this intent and the action's intent as separate
        // PendingIntents.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationBuilder.setContentTitle("夜览已启动");
        notificationBuilder.setContentText("点击通知打开设置");
        notificationBuilder.setOngoing(true);
        notificationBuilder.addAction(0, "关闭", PendingIntent.getActivity(getContext(), 1, new Intent(getContext(), CarryStopActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The id must match the one cancelNotification uses.
        if (notificationManager != null) notificationManager.notify(1015, notificationBuilder.build());
    }

    // 取消通知
    public void cancelNotification() {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(1015);
        }
    }

    // 更改透明度方法
    public void setMaskPercentage(int alpha) {
        // The argument is a mask level, not an alpha: 40 is stored as given and sets alpha 0.6.
        BrightnessPrefs.setMaskLevel(alpha);
        this.setAlpha((float) (100 - alpha) / 100);
        // Turns the mask on at once, with no fade and no change to animating.
        this.setVisibility(VISIBLE);
        // The notification is posted only when the mask was off, so repeated level changes don't
        // post it again.
        if (!BrightnessPrefs.isNightModeOn())
            showNotification();
        BrightnessPrefs.setNightModeOn(true);
        QuickStartTileService.Companion.refreshTile(getContext());
    }
}
