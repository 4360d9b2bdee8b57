/*
 * Shared Robolectric helpers for the app's tests. grant and timerOnForTheNextTwoMinutes set the
 * system and preference state the app reads, and launch and connectMaskService bring up components
 * as the system would. idle drives the main looper so posted or delayed work actually runs. The
 * dialog, view and intent helpers read what the app produced, and exitStatus turns a System.exit
 * call into a returned status.
 */
package com.torsazo.nightmode

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.device.WakeLockManager
import app.dialog.TimeUtils
import app.prefs.BrightnessPrefs
import com.torsazo.nightmode.service.ScreenMaskService
import com.torsazo.nightmode.widget.MaskFloatView
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.security.Permission
import java.time.Duration

fun app(): Application = RuntimeEnvironment.getApplication()

/**
 * idleFor runs every task that falls due within the span and moves the clock by it; with 0 it runs
 * only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Sets the three grants the permission screen asks for: overlay, write settings, accessibility. */
fun grant(overlay: Boolean = true, writeSettings: Boolean = true, accessibility: Boolean = true) {
    ShadowSettings.setCanDrawOverlays(overlay)
    shadowOf(app().getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app().packageName,
        if (writeSettings) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )
    // Accessibility is granted by listing ScreenMaskService among the enabled services; an empty
    // list revokes it.
    val info = AccessibilityServiceInfo().apply { componentName = ComponentName(app(), ScreenMaskService::class.java) }
    shadowOf(app().getSystemService(AccessibilityManager::class.java))
        .setEnabledAccessibilityServiceList(if (accessibility) listOf(info) else emptyList())
}

/** Starts a screen as the system does: one that finishes in onCreate goes no further. */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app(), type)): ActivityController<T> {
    val controller = Robolectric.buildActivity(type, intent).create()
    if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
    idle()
    return controller
}

/**
 * Turns the timer on to open at the next whole minute and close one minute later; returns the
 * milliseconds until just past the opening.
 */
fun timerOnForTheNextTwoMinutes(): Long {
    val (hour, minute, second) = TimeUtils.getCurrentTimeWithSeconds().split(":").map { it.toInt() }
    // Minutes since midnight wrap at 1440. At 23:59:20 the open time is "00:00" and the close time
    // is "00:01".
    fun time(later: Int) = ((hour * 60 + minute + later) % 1440).let { TimeUtils.padTwo(it / 60) + ":" + TimeUtils.padTwo(it % 60) }
    BrightnessPrefs.isTimerEnabled = true
    BrightnessPrefs.isOpenTimerEnabled = true
    BrightnessPrefs.isCloseTimerEnabled = true
    BrightnessPrefs.openTime = time(1)
    BrightnessPrefs.closeTime = time(2)
    // At 23:59:20 this gives 40 × 1000 + 600 = 40600 ms; the extra 600 ms lands the clock just
    // past the minute boundary.
    return (60 - second) * 1000L + 600
}

/**
 * Robolectric removes the intent it returns, so successive calls see successive starts, and null
 * once none are left.
 */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/** The mask service made and connected as the system does when accessibility turns it on. */
fun connectMaskService(): ScreenMaskService {
    // Robolectric's own animation runner takes every parent for a View; the mask's is its window.
    ShadowView.setUseRealViewAnimations(true)
    val service = Robolectric.buildService(ScreenMaskService::class.java).create().get()
    // onServiceConnected is protected, so it is called by reflection; the service's own override
    // then runs as it would on a real connection.
    AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
    return service
}

/** For tests with the mask service connected: unbound, and the wake lock let go, after each. */
abstract class WithMaskService {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly connected
     * service.
     */
    protected val service = connectMaskService()

    @After
    fun disconnect() {
        service.onUnbind(null)
        WakeLockManager.releaseWakeLock()
    }
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Only for androidx AlertDialog. It idles afterwards because the click reaches the listener
 * through a posted message.
 */
fun clickDialogButton(which: Int) {
    (latestDialog() as AlertDialog).getButton(which).performClick()
    idle()
}

fun AlertDialog.message(): CharSequence? = findViewById<TextView>(android.R.id.message)?.text

fun AlertDialog.title(): CharSequence? = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text

/** The mask the connected service laid over the screen. */
fun maskView(service: ScreenMaskService): MaskFloatView =
    Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views.filterIsInstance<MaskFloatView>().single()

/** The first view below [root] showing [text]. */
fun findByText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    // Searches depth first in child order and needs an exact match on the whole text; Buttons
    // match too, since they are TextViews.
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findByText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

class ExitCalled(val status: Int) : SecurityException()

/** The status [block] ends the process with, or null; the process itself goes on. */
fun exitStatus(block: () -> Unit): Int? {
    /**
     * checkPermission allows everything, so the finally block can remove this manager again; only
     * exit is refused.
     */
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ExitCalled(status)
    })
    try {
        block()
    } catch (e: ExitCalled) {
        return e.status
    } finally {
        System.setSecurityManager(null)
    }
    /**
     * Reached only when block returns without exiting; other exceptions pass through after the
     * manager is removed.
     */
    return null
}
