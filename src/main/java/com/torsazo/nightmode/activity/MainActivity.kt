/*
 * Hosts the main screen: a day/night icon that toggles ScreenMaskService, a seek bar that sets its
 * mask level, and a settings dialog with nested timer, help, donation, changelog, about and exit
 * entries. Choices from these controls are written to BrightnessPrefs and NightModeState. onCreate
 * sends the user to the welcome or permission-guide screen when needed, before any controls are
 * wired. Pressing back moves the task to the background and calls updateTimer, which, when the
 * timer is enabled, starts a Ticker driving ScheduleTickListener under a wake lock. onResume stops
 * that ticker again.
 */
package com.torsazo.nightmode.activity

import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torsazo.nightmode.R
import com.torsazo.nightmode.activity.base.BaseActivity
import com.torsazo.nightmode.service.QuickStartTileService
import com.torsazo.nightmode.service.ScreenMaskService
import app.device.PermissionChecker
import app.device.WakeLockManager
import app.dialog.TimeUtils
import app.dialog.ToastHelper
import app.prefs.BrightnessPrefs
import app.prefs.NightModeState
import util.Navigator
import util.Ticker
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    companion object {
        /**
         * Set in onCreate only after the first-run redirect, so getInstance returns null until a
         * MainActivity has passed that check; it is never cleared here.
         */
        private var instance: MainActivity? = null
        /**
         * Compared with NightModeState.lastVersion in onCreate, so changing it makes the changelog
         * dialog appear once on the next launch; also shown in the about dialog.
         */
        private var version = "1.2"

        fun getInstance() = instance

        fun getVersion() = version

        /**
         * Shown by showChangelogDialog, newest version first.
         */
        private var changelog = "V1.2\n" +
                "  - 修复部分手机和部分系统遮罩覆盖不全问题\n" +
                "  - 修复启动引导页面的错别字\n" +
                "  - 添加辅助功能(无障碍)开启帮助\n" +
                "\n" +
                "V1.1\n" +
                "  - 修复部分手机遮罩覆盖不全的问题\n" +
                "  - 增加桌面图标 Shortcut 切换功能\n" +
                "  - 应用界面默认开启深色模式\n" +
                "  - 部分界面 UI 优化\n" +
                "  - 增加定时开关夜间模式功能\n" +
                "  - 增加完全退出功能\n" +
                "\n" +
                "V1.0\n" +
                "  - 首次提交"
    }

    /**
     * Only one ticker is kept: updateTimer stops the previous one before replacing it.
     */
    private var timer: Ticker? = null

    fun updateDayNightIcon() {
        // The icon reflects the stored night-mode flag, so call this after anything that may
        // change it, such as toggling or moving the seek bar.
        findViewById<ImageView>(R.id.activity_main_daynight_icon).setImageResource(if (BrightnessPrefs.isNightModeOn) R.drawable.ic_night else R.drawable.ic_day)
    }

    fun updateRecentsExclusion() {
        try {
            // Applies the inverse of isShowInRecents to every task of this app; any exception from
            // the system service is printed and ignored, leaving the setting unchanged.
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            activityManager.appTasks?.apply {
                if (size > 0) forEach { it.setExcludeFromRecents(!BrightnessPrefs.isShowInRecents) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showDonateMenu() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("捐赠支持")
        builder.setMessage("若你觉得本应用好用，不妨请我喝杯奶茶如何？感谢你的小小心意。")
        // Starts the first payment option from a fixed intent URI; if no app resolves it or
        // starting fails, a toast is shown instead.
        builder.setPositiveButton("支付宝", DialogInterface.OnClickListener { dialog, which ->
            try {
                startActivity(Intent.parseUri("intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FPLACEHOLDER_QR_CODE%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end", Intent.URI_ANDROID_APP_SCHEME))
            } catch (e: Exception) {
                ToastHelper.show("没有安装支付宝或没有启动支付宝的权限")
            }
        })
        // The second option shows a payment code image in its own dialog, for the user to save and
        // scan.
        builder.setNegativeButton("微信", DialogInterface.OnClickListener { dialog, which ->
            val imageView = ImageView(this)
            imageView.setImageResource(R.mipmap.wechat_pay_code)
            imageView.setPadding(0, 30, 0, 0)
            val builder = AlertDialog.Builder(this)
            builder.setTitle("截图保存到相册并扫码")
            builder.setView(imageView)
            builder.setPositiveButton("我知道了", null)
            builder.show()
        })
        builder.show()
    }

    /**
     * Returns Nothing because exitProcess ends the process; the wake lock is released first so it
     * is not left held.
     */
    fun exitApp(): Nothing {
        WakeLockManager.releaseWakeLock()
        finish()
        exitProcess(0)
    }

    fun showChangelogDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("更新记录")
        builder.setMessage(changelog)
        builder.setPositiveButton("我知道了", null)
        builder.show()
    }

    /**
     * Called from onBackPressed when the screen is left. With the timer enabled, any running
     * ticker is stopped before a new one starts, so ticks never come from two tickers, and the
     * wake lock is taken. Otherwise the ticker is stopped and the lock released.
     */
    fun updateTimer() {
        if (BrightnessPrefs.isTimerEnabled) {
            timer?.stop()
            timer = Ticker(300, ScheduleTickListener)
            timer?.start()
            WakeLockManager.acquireWakeLock()
        } else {
            timer?.stop()
            WakeLockManager.releaseWakeLock()
        }
    }

    /**
     * When shown in recents, the placeholder layout replaces the root for 100 ms before the task
     * moves back. onResume swaps them back.
     */
    override fun onBackPressed() {
        when (BrightnessPrefs.isShowInRecents) {
            true -> {
                findViewById<LinearLayout>(R.id.activity_main_root).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_recent).visibility = View.VISIBLE
                Handler().postDelayed({ moveTaskToBack(true) }, 100)
            }
            else -> moveTaskToBack(true)
        }
        // Runs on both branches, so the schedule ticker starts as soon as the user backs out, even
        // though the task move is delayed in the recents case.
        updateTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A first launch goes to the welcome screen, and this activity ends before any layout or
        // service setup.
        if (NightModeState.isFirstRun) {
            Navigator.startWelcome(this)
            finish()
            return
        }
        // The instance is published before the permission check, so it is also set when the
        // activity finishes below.
        instance = this
        ScreenMaskService.getInstance().prepare()
        setupImmersiveWindow()
        setContentView(R.layout.activity_main)
        // Without all permissions, the activity closes and the permission guide opens; none of the
        // listeners below are attached.
        if (!PermissionChecker.isAllGranted()) {
            finish()
            Navigator.startPermissionGuide(this)
            return
        }
        QuickStartTileService.refreshTile(this)
        // Giving the root a click listener makes it clickable, so taps on empty space are
        // consumed.
        findViewById<LinearLayout>(R.id.activity_main_root).setOnClickListener(NoOpClickListener)
        // The collapse control behaves like the back key.
        findViewById<LinearLayout>(R.id.activity_main_less).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.activity_main_daynight_icon).setOnClickListener {
            ScreenMaskService.getInstance().toggle()
            updateDayNightIcon()
        }
        // The seek bar covers mask levels 20 to 100 as progress 0 to 80: a stored level of 50
        // shows progress 30, and dragging to 80 sets level 100.
        findViewById<SeekBar>(R.id.activity_main_seek).progress = BrightnessPrefs.maskLevel - 20
        findViewById<SeekBar>(R.id.activity_main_seek).max = 80
        findViewById<SeekBar>(R.id.activity_main_seek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are applied, so setting progress from code does not write the
                // mask level.
                if (fromUser) {
                    ScreenMaskService.getInstance().setMaskLevel(progress + 20)
                    updateDayNightIcon()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        findViewById<ImageView>(R.id.activity_main_site_icon).setOnClickListener {
            val view = LayoutInflater.from(this).inflate(R.layout.site_menu, null)
            val switchDark = view.findViewById<Switch>(R.id.site_menu_night_switch)
            switchDark.isChecked = BrightnessPrefs.isNightTheme
            // Holds the theme state from when the dialog opened; on done it is compared to decide
            // whether the activity must be recreated.
            val defaultDark = switchDark.isChecked
            val switchRecent = view.findViewById<Switch>(R.id.site_menu_recent_exclude)
            switchRecent.isChecked = BrightnessPrefs.isShowInRecents
            switchRecent.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // isPressed separates a user tap from a programmatic isChecked assignment, so
                    // only real taps save the preference.
                    when (button?.isPressed) {
                        true -> {
                            // The warning is shown on the first user change only, because the flag
                            // is cleared right after.
                            when (NightModeState.shouldWarnRecents) {
                                true -> {
                                    val builder = AlertDialog.Builder(this@MainActivity)
                                    builder.setTitle("特别说明")
                                    builder.setMessage("当本应用不显示在最近应用列表后，应用极有可能被国内定制厂商系统(华为、小米等)一键清理内存后杀死，建议锁定后台后再关闭后台任务卡片的显示或保持开启。")
                                    builder.setPositiveButton("我知道了", null)
                                    builder.show()
                                    NightModeState.shouldWarnRecents = false
                                }
                                else -> {}
                            }
                            // Saved immediately, but the task's recents exclusion is only applied
                            // by updateRecentsExclusion when done is tapped or onCreate runs.
                            BrightnessPrefs.isShowInRecents = isChecked
                        }
                        else -> {}
                    }
                }
            })
            view.findViewById<TextView>(R.id.site_menu_timer).setOnClickListener {
                val timerLayout = LayoutInflater.from(this).inflate(R.layout.timer_layout, null)
                val timerSwitch = timerLayout.findViewById<Switch>(R.id.timer_enable_switch)
                val openTimeText = timerLayout.findViewById<TextView>(R.id.timer_set_0)
                val closeTimeText = timerLayout.findViewById<TextView>(R.id.timer_set_1)
                timerSwitch.isChecked = BrightnessPrefs.isTimerEnabled
                val openSwitch = timerLayout.findViewById<Switch>(R.id.open_enable_switch)
                openSwitch.isChecked = BrightnessPrefs.isOpenTimerEnabled
                openSwitch.setOnCheckedChangeListener(OpenSwitchListener)
                val closeSwitch = timerLayout.findViewById<Switch>(R.id.close_enable_switch)
                closeSwitch.isChecked = BrightnessPrefs.isCloseTimerEnabled
                closeSwitch.setOnCheckedChangeListener(CloseSwitchListener)
                // Attached after the child switches are set up; it saves isTimerEnabled on user
                // taps and shows or hides the open and close controls to match.
                timerSwitch.setOnCheckedChangeListener(TimerSwitchListener(openSwitch, closeSwitch, openTimeText, closeTimeText))
                // Initial visibility mirrors the stored timer flag, because the listener only
                // reacts to later changes.
                openSwitch.visibility = if (BrightnessPrefs.isTimerEnabled) View.VISIBLE else View.GONE
                closeSwitch.visibility = if (BrightnessPrefs.isTimerEnabled) View.VISIBLE else View.GONE
                openTimeText.visibility = if (BrightnessPrefs.isTimerEnabled) View.VISIBLE else View.GONE
                closeTimeText.visibility = if (BrightnessPrefs.isTimerEnabled) View.VISIBLE else View.GONE
                openTimeText.text = "定时开：" + BrightnessPrefs.openTime
                closeTimeText.text = "定时关：" + BrightnessPrefs.closeTime
                openTimeText.setOnClickListener {
                    // A picked time is stored as the hour and minute joined by a colon, each
                    // passed through padTwo. ScheduleTickListener compares against this value with
                    // ':00' appended.
                    TimeUtils.showTimePicker(this, BrightnessPrefs.openTime, 0) { hourOfDay, minute ->
                        BrightnessPrefs.openTime = TimeUtils.padTwo(hourOfDay) + ":" + TimeUtils.padTwo(minute)
                        openTimeText.text = "定时开：" + BrightnessPrefs.openTime
                    }
                }
                closeTimeText.setOnClickListener {
                    TimeUtils.showTimePicker(this, BrightnessPrefs.closeTime, 0) { hourOfDay, minute ->
                        BrightnessPrefs.closeTime = TimeUtils.padTwo(hourOfDay) + ":" + TimeUtils.padTwo(minute)
                        closeTimeText.text = "定时关：" + BrightnessPrefs.closeTime
                    }
                }
                val builder = AlertDialog.Builder(this)
                // Not cancelable, so the dialog closes only through the done button. Timer changes
                // made here reach the ticker only when updateTimer runs on the next back press.
                builder.setCancelable(false)
                builder.setTitle("定时设置")
                builder.setView(timerLayout)
                val dialog = builder.create()
                timerLayout.findViewById<TextView>(R.id.timer_done).setOnClickListener(DismissDialogListener(dialog))
                dialog.show()
            }
            view.findViewById<TextView>(R.id.site_menu_help).setOnClickListener { Navigator.openHelp(this) }
            view.findViewById<TextView>(R.id.site_menu_donate).setOnClickListener { showDonateMenu() }
            view.findViewById<TextView>(R.id.site_menu_changelog).setOnClickListener { showChangelogDialog() }
            view.findViewById<TextView>(R.id.site_menu_about).setOnClickListener {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("关于")
                builder.setMessage("夜览(夜间浏览) 熬夜必备神器\n\n版本 V${getVersion()}\n\n本应用操作简单，功能强大，专为夜光族打造，解决手机亮度不能调整为最低的问题，为你的夜间生活保驾护航~\n\n完美解决了 Android 8.0 以上系统遮罩层不能全覆盖的问题\n\n开发者：酷安 @示例作者\n\n夜览 版权所有 侵权必究\n\n示例工作室(Example Studio)")
                builder.setPositiveButton("我知道了", null)
                builder.show()
            }
            val builder = AlertDialog.Builder(this)
            // Not cancelable, so the dialog closes through done, which also applies the theme and
            // recents settings, or through exit.
            builder.setCancelable(false)
            builder.setTitle("偏好设置")
            builder.setView(view)
            val dialog = builder.create()
            view.findViewById<TextView>(R.id.site_menu_exit).setOnClickListener {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("关闭夜览")
                builder.setMessage("关闭后，夜览将彻底退出，并自动关闭相关辅助功能和设置，再次使用需要重新授权，你要完全关闭夜览吗？")
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                        // The settings dialog is cancelled before the process exits.
                        dialog.cancel()
                        exitApp()
                    }
                })
                builder.setNegativeButton("取消", null)
                builder.show()
            }
            view.findViewById<TextView>(R.id.site_menu_done).setOnClickListener {
                dialog.cancel()
                // The activity is recreated only when the theme switch differs from its value at
                // opening, so toggling it twice does nothing.
                if (defaultDark != switchDark.isChecked) {
                    BrightnessPrefs.isNightTheme = switchDark.isChecked
                    recreate()
                }
                updateRecentsExclusion()
            }
            dialog.show()
        }
        updateDayNightIcon()
        updateRecentsExclusion()
        // The donation dialog is posted after a delay once, and the flag is cleared so later
        // launches skip it.
        if (NightModeState.isShowDonate) {
            Handler().postDelayed({ showDonateMenu() }, 500)
            NightModeState.isShowDonate = false
        }
        // The current version is stored first, so the changelog shows once per version change.
        if (NightModeState.lastVersion != getVersion()) {
            NightModeState.lastVersion = getVersion()
            showChangelogDialog()
        }
    }

    /**
     * Undoes the layout swap from onBackPressed, stops the background ticker and releases its wake
     * lock; updateTimer takes it again when the screen is left.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.activity_main_root).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_recent).visibility = View.GONE
        // Skipped until updateTimer has created a ticker at least once.
        timer?.let {
            it.stop()
            WakeLockManager.releaseWakeLock()
        }
    }
}
