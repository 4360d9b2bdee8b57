package app.device

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import androidx.core.app.NotificationManagerCompat
import app.prefs.NightModeState
import com.torsazo.nightmode.application.GlobalApplication
import util.ShellUtils

object PermissionChecker {
    /**
     * Checks whether the accessibility service is enabled.
     */
    fun isAccessibilityServiceEnabled(): Boolean {
        val context = GlobalApplication.appContext
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // Any enabled service whose id contains this package name counts; the mask covers every
        // feedback type.
        return manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            .any { it.id.contains(context.packageName) }
    }

    /**
     * Checks if the app is ready to operate.
     */
    fun isReady(): Boolean {
        // Notification and overlay access are both required; the two stored flags can stand in for
        // the accessibility service.
        return hasNotificationPermission() && canDrawOverlays() && (isAccessibilityServiceEnabled() || isSettingsEnabled())
    }

    /**
     * Checks if the app has permission to draw over other apps.
     */
    fun canDrawOverlays(): Boolean {
        // Before M there is no runtime overlay check, so it counts as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(GlobalApplication.appContext) else true
    }

    /**
     * Checks if the app may write system settings; before M it always may.
     */
    fun isWriteSettingsGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.System.canWrite(GlobalApplication.appContext) else true
    }

    /**
     * The permission screen's rule: overlay, write settings and the accessibility service.
     */
    fun isAllGranted(): Boolean {
        return canDrawOverlays() && isWriteSettingsGranted() && isAccessibilityServiceEnabled()
    }

    /**
     * Checks whether both stored flags in [NightModeState] are set.
     */
    fun isSettingsEnabled(): Boolean {
        return NightModeState.isGuardEnabled && NightModeState.isSettingsAllowed
    }

    /**
     * Checks if notification permission is granted for the app.
     */
    fun hasNotificationPermission(): Boolean {
        return NotificationManagerCompat.from(GlobalApplication.appContext).areNotificationsEnabled()
    }

    /**
     * Checks if the Android process is running and stores the result.
     */
    fun checkAndroidProcess(): Boolean {
        val output = ShellUtils.execute("pgrep android")
        // pgrep matches by pattern, so any process name containing "android" gives output; blank
        // output means none found.
        val found = output.isNotBlank()
        NightModeState.isAndroidProcessRunning = found
        return found
    }
}
