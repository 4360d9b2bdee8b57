/*
 * Checks PermissionChecker against Robolectric shadows. grant() and the notification shadow set
 * what the system reports, and NightModeState flags set the app's side. Each assertion reads
 * isReady or isAllGranted again after one change, and state carries from step to step, so each
 * result depends on the order of the changes before it.
 */
package app.device

import android.app.NotificationManager
import app.prefs.NightModeState
import com.torsazo.nightmode.app
import com.torsazo.nightmode.grant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PermissionCheckerTest {
    @Test
    fun readyNeedsNotificationsOverlayAndAccessibilityOrTheSettingsPath() {
        grant()
        assertTrue(PermissionChecker.isReady())
        assertTrue(PermissionChecker.isAllGranted())
        shadowOf(app().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertFalse(PermissionChecker.isReady())
        shadowOf(app().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        grant(accessibility = false)
        // With accessibility off, enabling the guard alone is still not ready. Only adding
        // isSettingsAllowed makes it ready, and losing the overlay undoes that again.
        assertFalse(PermissionChecker.isReady())
        NightModeState.isGuardEnabled = true
        assertFalse(PermissionChecker.isReady())
        NightModeState.isSettingsAllowed = true
        assertTrue(PermissionChecker.isReady())
        grant(overlay = false)
        assertFalse(PermissionChecker.isReady())
    }

    @Test
    fun allGrantedNeedsWriteSettingsToo() {
        grant(writeSettings = false)
        assertTrue(PermissionChecker.isReady())
        assertFalse(PermissionChecker.isAllGranted())
    }

    @Test
    fun checkAndroidProcessAsksPgrepThroughTheShell() {
        val dir = Files.createTempDirectory("pgrep").toFile()
        val probe = File(dir, "android_probe")
        // Kotlin's copyTo copies only the bytes, so the execute bit is set again. The copy runs
        // sleep's code under the name android_probe for up to 30 seconds while the check looks for
        // it.
        File("/bin/sleep").copyTo(probe).setExecutable(true)
        val process = ProcessBuilder(probe.path, "30").start()
        try {
            assertTrue(PermissionChecker.checkAndroidProcess())
            assertTrue(NightModeState.isAndroidProcessRunning)
        } finally {
            // Runs even when an assertion fails, so no probe process or temporary directory
            // outlives the test.
            process.destroy()
            dir.deleteRecursively()
        }
    }
}
