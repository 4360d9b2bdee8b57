/*
 * Tests MainActivity as a user past the first run. WithMaskService connects the mask service
 * beforehand, so the night toggle and seek bar act on a real MaskFloatView. Settings live in
 * BrightnessPrefs and NightModeState and outlast the activity, so effects are asserted on them as
 * well as on views, dialogs, notifications and started intents. Delayed work such as the donate
 * tip, hiding the mask and moving to the back happens only once idle advances the looper clock far
 * enough.
 */
package com.torsazo.nightmode.activity

import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.prefs.BrightnessPrefs
import app.prefs.NightModeState
import com.torsazo.nightmode.R
import com.torsazo.nightmode.app
import com.torsazo.nightmode.clickDialogButton
import com.torsazo.nightmode.exitStatus
import com.torsazo.nightmode.grant
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.maskView
import com.torsazo.nightmode.message
import com.torsazo.nightmode.nextStarted
import com.torsazo.nightmode.timerOnForTheNextTwoMinutes
import com.torsazo.nightmode.title
import com.torsazo.nightmode.WithMaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WithMaskService() {
    /** The launcher as a user past the first run, with the three permissions granted. */
    private fun mainScreen(): MainActivity {
        NightModeState.isFirstRun = false
        grant()
        return launch(MainActivity::class.java).get()
    }

    /**
     * The site icon opens the preferences menu as an AlertDialog, and the menu stays usable while
     * its entries open further dialogs.
     */
    private fun openPreferences(activity: MainActivity): AlertDialog {
        activity.findViewById<ImageView>(R.id.activity_main_site_icon).performClick()
        return latestDialog() as AlertDialog
    }

    @Test
    fun firstRunOpensTheWelcomeSlides() {
        // Nothing here clears isFirstRun, so a fresh test counts as a first run and the screen
        // forwards to the welcome slides.
        val activity = launch(MainActivity::class.java).get()
        assertTrue(activity.isFinishing)
        assertEquals(WelcomeActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun withoutAPermissionThePermissionScreenOpens() {
        NightModeState.isFirstRun = false
        // Only write settings is missing, which isReady tolerates in PermissionCheckerTest, yet
        // this screen still forwards, so it needs all three grants.
        grant(writeSettings = false)
        val activity = launch(MainActivity::class.java).get()
        assertTrue(activity.isFinishing)
        assertEquals(PermissionRequestActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun changelogShowsOncePerVersionAndTheDonateTipOnce() {
        mainScreen()
        val changelog = latestDialog() as AlertDialog
        // The changelog shows on the first launch of this version and records the version in
        // lastVersion.
        assertTrue(changelog.message()!!.startsWith("V1.2"))
        assertEquals("1.2", NightModeState.lastVersion)
        // The donate tip comes after a delay, so the clock moves 500 ms before it appears.
        idle(500)
        assertEquals("捐赠支持", (latestDialog() as AlertDialog).title())
        // Comparing the count of shown dialogs before and after a second launch shows that neither
        // dialog repeats.
        val shown = ShadowDialog.getShownDialogs().size
        launch(MainActivity::class.java)
        idle(500)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun dayNightIconTogglesTheMask() {
        val activity = mainScreen()
        val icon = activity.findViewById<ImageView>(R.id.activity_main_daynight_icon)
        icon.performClick()
        assertTrue(BrightnessPrefs.isNightModeOn)
        assertEquals(View.VISIBLE, maskView(service).visibility)
        // While the mask is on, the icon shows the night image and the notification with the
        // checked id is posted; both revert when the mask is turned off.
        assertEquals(R.drawable.ic_night, shadowOf(icon.drawable).createdFromResId)
        val notifications = app().getSystemService(NotificationManager::class.java)
        assertNotNull(shadowOf(notifications).getNotification(1015))
        icon.performClick()
        // Hiding the mask takes effect only after a delay, so the clock moves 500 ms before the
        // checks.
        idle(500)
        assertFalse(BrightnessPrefs.isNightModeOn)
        assertEquals(View.GONE, maskView(service).visibility)
        assertNull(shadowOf(notifications).getNotification(1015))
        assertEquals(R.drawable.ic_day, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun seekBarSetsTheMaskLevel() {
        val seek = mainScreen().findViewById<SeekBar>(R.id.activity_main_seek)
        assertEquals(30, seek.progress)
        assertEquals(80, seek.max)
        // The listener is called directly with fromUser true, as a drag would call it. Moving to
        // 35 stores maskLevel 55 and sets the mask's alpha to 0.45, so the stored level is not the
        // bar's raw progress.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 35, true)
        assertEquals(55, BrightnessPrefs.maskLevel)
        assertEquals(0.45f, maskView(service).alpha, 0.001f)
    }

    @Test
    fun preferencesSwitchTheThemeAndRecentsWithItsOneTimeWarning() {
        val activity = mainScreen()
        val dialog = openPreferences(activity)
        val recents = dialog.findViewById<Switch>(R.id.site_menu_recent_exclude)!!
        // Marked pressed before the click, as a real touch leaves it; the pressed state also stays
        // for the second click.
        recents.isPressed = true
        recents.performClick()
        assertEquals("特别说明", (latestDialog() as AlertDialog).title())
        // The first change shows the one-time warning, turns isShowInRecents off and clears
        // shouldWarnRecents, so the next change toggles back without a dialog.
        assertFalse(BrightnessPrefs.isShowInRecents)
        assertFalse(NightModeState.shouldWarnRecents)
        val warnings = ShadowDialog.getShownDialogs().size
        recents.performClick()
        assertTrue(BrightnessPrefs.isShowInRecents)
        assertEquals(warnings, ShadowDialog.getShownDialogs().size)

        dialog.findViewById<Switch>(R.id.site_menu_night_switch)!!.performClick()
        dialog.findViewById<TextView>(R.id.site_menu_done)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(BrightnessPrefs.isNightTheme)
        // A different instance means the theme change recreated the screen.
        assertNotSame(activity, MainActivity.getInstance())
    }

    @Test
    fun timerDialogStoresSwitchesAndPickedTimes() {
        val activity = mainScreen()
        openPreferences(activity).findViewById<TextView>(R.id.site_menu_timer)!!.performClick()
        val timer = latestDialog() as AlertDialog
        val enable = timer.findViewById<Switch>(R.id.timer_enable_switch)!!
        val open = timer.findViewById<Switch>(R.id.open_enable_switch)!!
        // The open-timer switch stays hidden until the timer as a whole is switched on.
        assertEquals(View.GONE, open.visibility)
        enable.isPressed = true
        enable.performClick()
        assertTrue(BrightnessPrefs.isTimerEnabled)
        assertEquals(View.VISIBLE, open.visibility)
        open.isPressed = true
        open.performClick()
        assertTrue(BrightnessPrefs.isOpenTimerEnabled)

        timer.findViewById<TextView>(R.id.timer_set_1)!!.performClick()
        (latestDialog() as TimePickerDialog).apply {
            updateTime(7, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // timer_set_1 sets the close time; the pick is stored padded and repeated in that row's
        // label.
        assertEquals("07:05", BrightnessPrefs.closeTime)
        assertEquals("定时关：07:05", timer.findViewById<TextView>(R.id.timer_set_1)!!.text.toString())
        timer.findViewById<TextView>(R.id.timer_done)!!.performClick()
        assertFalse(timer.isShowing)
    }

    @Test
    fun leavingWithTheTimerOnSwitchesTheMaskAtTheSetTimes() {
        val activity = mainScreen()
        val untilOpen = timerOnForTheNextTwoMinutes()
        // Going back with the timer on leaves a wake lock held while the screen is away.
        activity.onBackPressed()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // untilOpen lands 600 ms past the open minute, and one more minute lands the same 600 ms
        // past the close minute.
        idle(untilOpen)
        assertTrue(BrightnessPrefs.isNightModeOn)
        idle(60_000)
        assertFalse(BrightnessPrefs.isNightModeOn)
    }

    @Test
    fun menuOpensHelpDonateChangelogAndAbout() {
        val activity = mainScreen()
        val menu = openPreferences(activity)
        menu.findViewById<TextView>(R.id.site_menu_help)!!.performClick()
        // nextStarted takes each intent off the queue, so each check below reads the start caused
        // by the click just before it.
        nextStarted(activity)!!.let {
            assertEquals(HelpActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("help_type", -1))
        }
        menu.findViewById<TextView>(R.id.site_menu_donate)!!.performClick()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Confirming the donate dialog starts an intent with the scheme checked here; declining
        // opens a further dialog instead.
        assertEquals("alipayqr", nextStarted(activity)!!.scheme)
        menu.findViewById<TextView>(R.id.site_menu_donate)!!.performClick()
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("截图保存到相册并扫码", (latestDialog() as AlertDialog).title())
        menu.findViewById<TextView>(R.id.site_menu_changelog)!!.performClick()
        assertEquals("更新记录", (latestDialog() as AlertDialog).title())
        menu.findViewById<TextView>(R.id.site_menu_about)!!.performClick()
        assertTrue((latestDialog() as AlertDialog).message()!!.contains("版本 V1.2"))
    }

    @Test
    fun alipayThatCannotStartShowsAToast() {
        val activity = mainScreen()
        // With activity checking on, the payment intent finds no handler and the screen shows a
        // toast instead.
        shadowOf(app()).checkActivities(true)
        activity.showDonateMenu()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("没有安装支付宝或没有启动支付宝的权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exitAsksThenEndsTheApp() {
        val activity = mainScreen()
        openPreferences(activity).findViewById<TextView>(R.id.site_menu_exit)!!.performClick()
        assertEquals("关闭夜览", (latestDialog() as AlertDialog).title())
        // Confirming exits with status 0; exitStatus catches the exit, so the test can go on to
        // see that the screen is finishing.
        assertEquals(0, exitStatus { clickDialogButton(DialogInterface.BUTTON_POSITIVE) })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backShowsThePlaceholderBeforeTheTaskGoesBack() {
        NightModeState.isFirstRun = false
        grant()
        val controller = launch(MainActivity::class.java)
        val activity = controller.get()
        activity.onBackPressed()
        // Back first swaps the main layout for the placeholder and moves the task back only 100 ms
        // later.
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.activity_main_root).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.activity_main_recent).visibility)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        idle(100)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        // Returning through pause and resume restores the main layout and hides the placeholder.
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.activity_main_root).visibility)
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.activity_main_recent).visibility)
    }
}
