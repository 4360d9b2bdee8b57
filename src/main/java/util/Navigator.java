/*
 * Static helpers that start each screen from a given context with an explicit intent. HelpActivity
 * gets a help_type extra that chooses its page. The intents carry no FLAG_ACTIVITY_NEW_TASK, so
 * callers pass an activity context; a non-activity context would be refused by startActivity.
 */
package util;

import android.content.Context;
import android.content.Intent;

import com.torsazo.nightmode.activity.HelpActivity;
import com.torsazo.nightmode.activity.MainActivity;
import com.torsazo.nightmode.activity.PermissionRequestActivity;
import com.torsazo.nightmode.activity.WelcomeActivity;

/**
 * The screens every other screen opens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void startWelcome(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    public static void startPermissionGuide(Context context) {
        context.startActivity(new Intent(context, PermissionRequestActivity.class));
    }

    public static void openMain(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    // The manual: help page type 1.
    public static void openHelp(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class).putExtra("help_type", 1));
    }

    // How to turn on the accessibility service: help page type 0.
    public static void openAccessibilityGuide(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class).putExtra("help_type", 0));
    }
}
