/*
 * Drives NightModeController.instance through the mask path and the reduce-bright-colors path. It
 * checks what the tests can observe: BrightnessPrefs values, the mask view, NightModeService
 * starts and stops, secure settings read back through the shell, and dialogs. Timed steps are
 * checked after idle(500) calls.
 */
package app.device

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.dialog.TimeUtils
import app.prefs.BrightnessPrefs
import app.prefs.NightModeState
import app.result.Outcome
import com.torsazo.nightmode.activity.WelcomeActivity
import com.torsazo.nightmode.app
import com.torsazo.nightmode.connectMaskService
import com.torsazo.nightmode.grant
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.maskView
import com.torsazo.nightmode.service.NightModeService
import com.torsazo.nightmode.title
import com.torsazo.nightmode.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NightModeControllerTest {
    private val controller = NightModeController.instance

    @Before
    fun clearTheSettingsStandIn() {
        // Removes the file named by SETTINGS_STORE before each test, so nothing an earlier test
        // wrote there remains. The variable must be set, or the File constructor throws a
        // NullPointerException.
        File(System.getenv("SETTINGS_STORE")).delete()
    }

    /**
     * Reads a secure setting by running the settings command through TimeUtils and keeping the
     * first line of its output.
     */
    private fun secure(key: String) = TimeUtils.execFirstLine("settings get secure $key")

    /**
     * Setting both flags selects the reduce-bright-colors path for the test that calls this.
     */
    private fun reduceBrightColorsPath() {
        NightModeState.isGuardEnabled = true
        NightModeState.isSettingsAllowed = true
    }

    @Test
    fun maskPathStartsStopsAndTogglesWithItsService() {
        val service = connectMaskService()
        controller.startNightMode()
        assertTrue(BrightnessPrefs.isNightModeOn)
        assertEquals(View.VISIBLE, maskView(service).visibility)
        shadowOf(app()).nextStartedService.let {
            assertEquals(NightModeService::class.java.name, it.component!!.className)
            // The default is true, so a missing extra also fails; the mask path must send an
            // explicit false.
            assertFalse(it.getBooleanExtra("is_full_dark_mode_enable", true))
        }
        idle(500)
        controller.toggle()
        assertFalse(BrightnessPrefs.isNightModeOn)
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStoppedService.component!!.className)
        // Unbinding removes the mask view and clears the static service, so later code does not
        // reach this instance.
        service.onUnbind(null)
    }

    @Test
    fun reduceBrightColorsPathPutsTheSecureSettingsThroughTheShell() {
        reduceBrightColorsPath()
        controller.startNightMode()
        assertEquals("1", secure("reduce_bright_colors_activated"))
        assertEquals("1", secure("reduce_bright_colors_persist_across_reboots"))
        assertTrue(shadowOf(app()).nextStartedService.getBooleanExtra("is_full_dark_mode_enable", false))
        controller.setLevel(30)
        // The secure level is the inverse of the stored level: 100 - 30 = 70.
        assertEquals("70", secure("reduce_bright_colors_level"))
        assertEquals(30, BrightnessPrefs.fullDarkLevel)
        controller.stopNightMode()
        assertEquals("0", secure("reduce_bright_colors_activated"))
        assertFalse(BrightnessPrefs.isNightModeOn)
    }

    @Test
    fun levelStepsStayWithinThePathRange() {
        // Without the two flags this is the mask path, bounded 20 to 80. A step up from 75 ends at
        // 80, and a step down from 25 ends at 20.
        controller.setLevel(75)
        controller.increaseLevel()
        assertEquals(80, BrightnessPrefs.maskLevel)
        controller.setLevel(25)
        controller.decreaseLevel()
        assertEquals(20, BrightnessPrefs.maskLevel)
        reduceBrightColorsPath()
        controller.setLevel(95)
        controller.increaseLevel()
        // The reduce-bright-colors path is bounded 0 to 100. Steps there leave maskLevel at the 20
        // set above.
        assertEquals(100, controller.currentLevel)
        controller.setLevel(5)
        controller.decreaseLevel()
        assertEquals(0, controller.currentLevel)
        assertEquals(20, BrightnessPrefs.maskLevel)
    }

    @Test
    fun refreshRestartsAndExitStopsTheServiceAndTheLaterMainScreen() {
        reduceBrightColorsPath()
        controller.refreshService()
        // With night mode off, a refresh starts no service.
        assertNull(shadowOf(app()).nextStartedService)
        BrightnessPrefs.isNightModeOn = true
        controller.refreshService()
        assertEquals("1", secure("reduce_bright_colors_activated"))
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStartedService.component!!.className)
        NightModeState.isPrivacyAgreed = true
        NightModeState.isFirstRun = false
        grant()
        val main = launch(MainActivity::class.java).get()
        // Passing false closes the main screen and stops the service but leaves the secure setting
        // on. The exitNightModeDefault call below, given false and 1, turns it off.
        controller.exitNightMode(false)
        assertTrue(main.isFinishing)
        assertEquals("1", secure("reduce_bright_colors_activated"))
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStoppedService.component!!.className)
        NightModeController.exitNightModeDefault(controller, false, 1, null)
        assertEquals("0", secure("reduce_bright_colors_activated"))
    }

    @Test
    fun permissionTestSwitchesOnThenOffThenClosesAndCallsBack() {
        reduceBrightColorsPath()
        var calledBack = false
        controller.requestPermission(launch(WelcomeActivity::class.java).get()) { calledBack = true }
        val dialog = latestDialog() as AlertDialog
        assertEquals("正在进行测试", dialog.title())
        assertFalse(shadowOf(dialog).isCancelable)
        // The timeline is: on at 500 ms, off at 1000 ms, and at 1500 ms the dialog closes,
        // isTested is stored and the callback runs.
        idle(500)
        assertEquals("1", secure("reduce_bright_colors_activated"))
        idle(500)
        assertEquals("0", secure("reduce_bright_colors_activated"))
        assertFalse(calledBack)
        idle(500)
        assertFalse(dialog.isShowing)
        assertTrue(NightModeState.isTested)
        assertTrue(calledBack)
    }

    @Test
    fun collapseStatusBarCallsTheStatusBarService() {
        // A null exception means collapseStatusBar returned a plain value, not a FailureHelper
        // failure.
        assertNull(Outcome.exceptionOrNull(controller.collapseStatusBar()))
    }
}
