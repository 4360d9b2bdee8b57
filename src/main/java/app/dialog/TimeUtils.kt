/*
 * Small time and UI helpers built around the "HH:mm" format in the China locale. They parse and
 * format clock times, read the first line of a shell command's output and check for an active
 * network. runOnce uses a shared flag that a delayed callback clears. showTimePicker opens a
 * 24-hour picker, compares the chosen time with the current time and either hands the chosen hour
 * and minute to the caller or shows a toast and reopens the picker.
 */
package app.dialog

import android.app.TimePickerDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import com.torsazo.nightmode.application.GlobalApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import util.ShellUtils

object TimeUtils {

    /**
     * This flag is shared by every runOnce call; runOnce sets it and a delayed callback clears it.
     */
    private var guardActive = false

    @JvmStatic
    fun postDelayed(delayMillis: Long, action: () -> Unit) = Handler().postDelayed({
        runAction(action)
    }, delayMillis)

    fun runAction(action: () -> Unit) {
        action()
    }

    // 取结果的第一行并去除首尾空白, 失败时返回空字符串
    @JvmStatic
    fun execFirstLine(command: String): String = runCatching {
        ShellUtils.execute(command).lines().run {
            if (isNotEmpty()) this[0].trim() else ""
        }
    }.getOrDefault("")

    // 不足两位时补 0
    fun padTwo(n: Int) = if (n < 10) "0${n}" else n.toString()

    /**
     * Parses the text with "HH:mm", so "08:30" returns 8; text that does not match makes parse
     * throw.
     */
    fun getHour(timeString: String): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.time = SimpleDateFormat("HH:mm", Locale.CHINA).parse(timeString)
        return cal[Calendar.HOUR_OF_DAY]
    }

    fun getMinute(timeString: String): Int {
        val cal: Calendar = Calendar.getInstance()
        cal.time = SimpleDateFormat("HH:mm", Locale.CHINA).parse(timeString)
        return cal[Calendar.MINUTE]
    }

    /**
     * This value serves both as the picker's default time and as the reference point for the flag
     * checks.
     */
    fun getCurrentTime(): String = formatNow("HH:mm")

    fun getCurrentTimeWithSeconds(): String = formatNow("HH:mm:ss")

    @JvmStatic
    fun isNetworkConnected() =
        (GlobalApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo != null

    private fun formatNow(pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(System.currentTimeMillis()))

    // 1.5 秒内重复调用时只执行一次
    fun runOnce(block: () -> Unit) {
        if (!guardActive) {
            // The flag is set before block runs, so calls made from inside block, or within the
            // next 1500 ms, are skipped.
            guardActive = true
            block()
            postDelayed(1500) { guardActive = false }
        }
    }

    // time1 是否早于 time2
    private fun isBefore(time1: String, time2: String, pattern: String): Boolean =
        SimpleDateFormat(
            pattern,
            Locale.CHINA
        ).let { it.parse(time1).compareTo(it.parse(time2)) == -1 }

    // flag: 0 不限制, 1 不能晚于当前时间, 2 不能早于当前时间
    fun showTimePicker(context: Context, raw: String, flag: Int, output: (Int, Int) -> Unit) {
        // An empty raw value opens the picker at the current time.
        val now = raw.ifEmpty { getCurrentTime() }
        TimePickerDialog(
            context,
            { view, hour, minute ->
                val hourText = padTwo(hour)
                val minuteText = padTwo(minute)
                // The zero-padded text matches "HH:mm", so isBefore can parse it against the
                // current time.
                val sel = "$hourText:$minuteText"
                when (flag) {
                    0 -> {
                        output(hour, minute)
                    }
                    1 -> {
                        // With flag 1 and the time now 10:00, choosing 10:30 is rejected and the
                        // picker reopens with the original raw value, while choosing 09:45 or
                        // exactly 10:00 is accepted.
                        if (isBefore(getCurrentTime(), sel, "HH:mm")) {
                            ToastHelper.show("选择的时间不能晚于当前")
                            showTimePicker(
                                context,
                                raw,
                                flag,
                                output
                            )
                        } else {
                            output(hour, minute)
                        }
                    }
                    2 -> {
                        // With flag 2, only a strictly later time is accepted, so choosing the
                        // current minute is rejected and the picker reopens.
                        if (isBefore(getCurrentTime(), sel, "HH:mm")) {
                            output(hour, minute)
                        } else {
                            ToastHelper.show("选择的时间不能早于当前")
                            showTimePicker(
                                context,
                                raw,
                                flag,
                                output
                            )
                        }
                    }
                    else -> {}
                }
            },
            getHour(now),
            getMinute(now),
            true
        ).show()
    }
}
