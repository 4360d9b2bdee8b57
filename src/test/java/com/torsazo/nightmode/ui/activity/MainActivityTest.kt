/*
 * Covers MainActivity's start-up gates and its controls. The first-run gates are the privacy
 * dialog, then the welcome flow, then the permission screen. The brightness bar maps progress to
 * mask level, and the day/night icon starts or stops NightModeService. A changelog dialog appears
 * once per version, followed by a one-time donate tip, and the support dialog offers several
 * actions. When back is pressed, a placeholder appears and an auto timer later moves the task back
 * and turns night mode on. The test class inherits from WithMaskService.
 */
package com.torsazo.nightmode.ui.activity

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.prefs.BrightnessPrefs
import app.prefs.NightModeState
import com.torsazo.nightmode.R
import com.torsazo.nightmode.activity.PermissionRequestActivity
import com.torsazo.nightmode.activity.WelcomeActivity
import com.torsazo.nightmode.app
import com.torsazo.nightmode.clickDialogButton
import com.torsazo.nightmode.exitStatus
import com.torsazo.nightmode.grant
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.message
import com.torsazo.nightmode.nextStarted
import com.torsazo.nightmode.service.NightModeService
import com.torsazo.nightmode.timerOnForTheNextTwoMinutes
import com.torsazo.nightmode.title
import com.torsazo.nightmode.WithMaskService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WithMaskService() {
    /**
     * Sets every start-up gate as passed, so the launch reaches the main controls without any
     * redirect.
     */
    private fun mainUi(): MainActivity {
        NightModeState.isPrivacyAgreed = true
        NightModeState.isFirstRun = false
        grant()
        return launch(MainActivity::class.java).get()
    }

    @Test
    fun privacyDialogAgreeGoesOnAndDisagreeCloses() {
        // Preferences start unset here, so the privacy dialog comes first. Refusing closes the
        // activity and leaves the agreement unset.
        val refused = launch(MainActivity::class.java).get()
        assertEquals("夜览 - 隐私政策", (latestDialog() as AlertDialog).title())
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(refused.isFinishing)
        assertFalse(NightModeState.isPrivacyAgreed)
        val agreed = launch(MainActivity::class.java).get()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(NightModeState.isPrivacyAgreed)
        // Agreeing while first run is still set leads on to the welcome flow.
        assertEquals(WelcomeActivity::class.java.name, nextStarted(agreed)!!.component!!.className)
        NightModeState.isFirstRun = false
        // With first run cleared but no grant, the activity finishes and starts the permission
        // request.
        val unready = launch(MainActivity::class.java).get()
        assertTrue(unready.isFinishing)
        assertEquals(PermissionRequestActivity::class.java.name, nextStarted(unready)!!.component!!.className)
    }

    @Test
    fun brightnessBarIconAndLabelGoThroughTheController() {
        val activity = mainUi()
        val seek = activity.findViewById<SeekBar>(R.id.activity_main_seek)!!
        val label = activity.findViewById<TextView>(R.id.activity_main_level_text)!!
        val icon = activity.findViewById<ImageView>(R.id.activity_main_daynight_icon)!!
        // Level is progress + 20, which gives a bar from 0 to 60 for levels 20 to 80. The starting
        // progress of 30 is therefore level 50, shown as 50%.
        assertEquals(60, seek.max)
        assertEquals(30, seek.progress)
        assertEquals("50%", label.text.toString())
        shadowOf(seek).onSeekBarChangeListener.run {
            onStartTrackingTouch(seek)
            // fromUser is true, as for a real drag. Progress 25 gives level 45, which is stored,
            // shown as 45% and turns the icon to night.
            onProgressChanged(seek, 25, true)
        }
        assertEquals(45, BrightnessPrefs.maskLevel)
        assertEquals("45%", label.text.toString())
        assertEquals(R.drawable.ic_night, shadowOf(icon.drawable).createdFromResId)
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStartedService.component!!.className)
        // The icon toggles night mode off, switches to the day drawable and stops
        // NightModeService.
        icon.performClick()
        assertFalse(BrightnessPrefs.isNightModeOn)
        assertEquals(R.drawable.ic_day, shadowOf(icon.drawable).createdFromResId)
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStoppedService.component!!.className)
    }

    @Test
    fun changelogOncePerVersionThenTheDonateTipOnce() {
        mainUi()
        // The changelog shows on the first launch of a new version and stores that version, so it
        // does not show again.
        assertTrue((latestDialog() as AlertDialog).message()!!.startsWith("V1.66"))
        assertEquals("1.66", NightModeState.lastVersion)
        // The donate tip follows 500 ms later, and clearing isShowDonate keeps it to a single
        // showing.
        idle(500)
        assertEquals("捐赠支持", (latestDialog() as AlertDialog).title())
        assertFalse(NightModeState.isShowDonate)
    }

    @Test
    fun supportDialogOffersDonateChangelogRecentsAndExit() {
        val activity = mainUi()
        fun support(): AlertDialog {
            activity.findViewById<ImageView>(R.id.activity_main_site_icon)!!.performClick()
            return latestDialog() as AlertDialog
        }
        // Each step reopens the support dialog, because every action closes it or replaces it with
        // another dialog.
        support().findViewById<TextView>(R.id.support_donate)!!.performClick()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The positive button of the donate prompt starts an intent with the alipayqr scheme.
        assertEquals("alipayqr", nextStarted(activity)!!.scheme)
        support().findViewById<TextView>(R.id.support_donate)!!.performClick()
        // The negative button shows the screenshot-and-scan dialog instead.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("截图保存到相册并扫码", (latestDialog() as AlertDialog).title())
        support().findViewById<TextView>(R.id.support_changelog)!!.performClick()
        assertEquals("更新记录", (latestDialog() as AlertDialog).title())
        // The recents switch clears isShowInRecents.
        support().findViewById<Switch>(R.id.support_recents)!!.performClick()
        assertFalse(BrightnessPrefs.isShowInRecents)
        support().findViewById<TextView>(R.id.support_exit)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(NightModeService::class.java.name, shadowOf(app()).nextStoppedService.component!!.className)
        // Exit finishes the activity and stops the service at once. The exit status of 0 only
        // follows after the 300 ms idle.
        assertEquals(0, exitStatus { idle(300) })
    }

    @Test
    fun backShowsThePlaceholderAndRunsTheAutoTimerUntilResume() {
        NightModeState.isPrivacyAgreed = true
        NightModeState.isFirstRun = false
        grant()
        val controller = launch(MainActivity::class.java)
        val activity = controller.get()
        // The returned value is the wait, in idle time, until the auto timer's start.
        val untilOpen = timerOnForTheNextTwoMinutes()
        // Back keeps the activity open: it shows the recents placeholder and holds a wake lock
        // while the timer waits.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_recent)!!.visibility)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // When the timer fires, the task is moved to the back and night mode turns on.
        idle(untilOpen)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertTrue(BrightnessPrefs.isNightModeOn)
        // Resuming brings the main layout back, while a further minute leaves night mode on.
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activity_main_root)!!.visibility)
        idle(60_000)
        assertTrue(BrightnessPrefs.isNightModeOn)
    }
}
