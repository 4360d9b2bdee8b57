/*
 * Drives the dialog builder, the time picker's limits, the runOnce throttle and the wake lock
 * through Robolectric. Results are read from the latest shown dialog, the latest toast and the
 * main looper's clock. Dialog button clicks reach their listeners through the looper, so tests
 * idle before checking effects, and idle(ms) moves the clock forward for the timed cases.
 */
package app.dialog

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.device.WakeLockManager
import com.torsazo.nightmode.activity.WelcomeActivity
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.message
import com.torsazo.nightmode.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import java.text.ParseException

@RunWith(RobolectricTestRunner::class)
class DialogsAndTimeTest {
    /**
     * A getter, so every read launches a fresh WelcomeActivity; the two reads in the launcher test
     * give two separate screens.
     */
    private val activity get() = launch(WelcomeActivity::class.java).get()

    /**
     * Acts on whichever time picker was shown last: it sets the time, then confirms it with the
     * positive button.
     */
    private fun pick(hour: Int, minute: Int) = (latestDialog() as TimePickerDialog).run {
        updateTime(hour, minute)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun launcherShowsTheDialogItsSetupFilledIn() {
        var confirmed = false
        DialogLauncher.create(activity) {
            it.setTitle("标题")
            it.setMessage("内容")
            it.positiveButton { confirmed = true }
            it.negativeButton()
            it.setContentView(TextView(activity))
            it.disableCancel()
        }
        val dialog = latestDialog() as AlertDialog
        assertEquals("标题", dialog.title())
        assertEquals("内容", dialog.message())
        // negativeButton() with no argument gets the default label checked here.
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(confirmed)
    }

    @Test
    fun timePickerFlagOneRefusesALaterTimeAndTwoAnEarlierOne() {
        val (hour, minute) = TimeUtils.getCurrentTime().split(":").map { it.toInt() }
        val picked = mutableListOf<String>()
        TimeUtils.showTimePicker(activity, "", 1) { h, m -> picked += TimeUtils.padTwo(h) + ":" + TimeUtils.padTwo(m) }
        assertEquals(hour, shadowOf(latestDialog() as TimePickerDialog).hourOfDay)
        assertEquals(minute, shadowOf(latestDialog() as TimePickerDialog).minute)
        // Worked case at 14:30: flag 1 refuses 14:31 with the later-time toast and records
        // nothing, then accepts 14:30.
        pick(hour, minute + 1)
        assertEquals("选择的时间不能晚于当前", ShadowToast.getTextOfLatestToast())
        pick(hour, minute)
        // padTwo pads each part to two digits, so 7 and 5 record as "07:05", the same form
        // getCurrentTime returns.
        assertEquals(listOf(TimeUtils.getCurrentTime()), picked)

        TimeUtils.showTimePicker(activity, "07:05", 2) { h, m -> picked += TimeUtils.padTwo(h) + ":" + TimeUtils.padTwo(m) }
        assertEquals(7, shadowOf(latestDialog() as TimePickerDialog).hourOfDay)
        // Flag 2 refuses even the current minute (14:30 in the example) and accepts 14:31, so
        // picked ends with two entries.
        pick(hour, minute)
        assertEquals("选择的时间不能早于当前", ShadowToast.getTextOfLatestToast())
        pick(hour, minute + 1)
        assertEquals(2, picked.size)
    }

    @Test(expected = ParseException::class)
    fun timePickerRefusesARawTimeThatIsNotHourAndMinute() {
        // Flag 0 still parses the raw time, and a value that is not in hour:minute form throws
        // from that parse.
        TimeUtils.showTimePicker(activity, "7h", 0) { _, _ -> }
    }

    @Test
    fun runOnceDropsCallsForOneAndAHalfSeconds() {
        var runs = 0
        TimeUtils.runOnce { runs++ }
        TimeUtils.runOnce { runs++ }
        // Timeline: a run at 0 ms, a drop at 0 ms, a drop at 1499 ms, then at 1500 ms the window
        // has passed and the fourth call runs.
        idle(1499)
        TimeUtils.runOnce { runs++ }
        assertEquals(1, runs)
        idle(1)
        TimeUtils.runOnce { runs++ }
        assertEquals(2, runs)
        // Lets the window opened by the second run close before the test ends.
        idle(1500)
    }

    @Test
    fun wakeLockIsHeldOnceUntilReleased() {
        WakeLockManager.acquireWakeLock()
        val lock = ShadowPowerManager.getLatestWakeLock()
        // A second acquire while the lock is held keeps the same lock object rather than making
        // another.
        WakeLockManager.acquireWakeLock()
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        assertTrue(lock.isHeld)
        WakeLockManager.releaseWakeLock()
        assertFalse(lock.isHeld)
    }
}
