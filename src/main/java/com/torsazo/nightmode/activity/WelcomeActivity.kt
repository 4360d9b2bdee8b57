/*
 * Shows a four-slide welcome walkthrough built on AppIntro. Pressing Done, or confirming Skip in a
 * dialog, leads to finishWelcome. That method closes this screen, clears the first-run flag so the
 * walkthrough is not shown again, and opens the main screen.
 */
package com.torsazo.nightmode.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment

import com.torsazo.nightmode.R

import app.prefs.NightModeState
import util.Navigator

class WelcomeActivity : AppIntro() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity has no action bar, the safe call makes this a no-op.
        supportActionBar?.hide()
        // Slides appear in the order they are added, each with a title, a description and a
        // drawable.
        addSlide(AppIntroFragment.newInstance("夜幕降临", "夜览专为夜光组或熬夜加班的用户打造，可在光线非常暗的环境，借助屏幕遮罩功能有效降低屏幕亮度，防止大部分手机屏幕亮度无法调整过低刺眼的问题。", R.drawable.icon_funcs_screen_light))
        addSlide(AppIntroFragment.newInstance("一键切换", "夜览支持通知栏快捷设置开关功能，你可在快捷开关中找到“夜览”并添加，方便快捷的切换日夜模式。", R.drawable.icon_status_bar))
        addSlide(AppIntroFragment.newInstance("全面覆盖", "夜览解决了一些护眼应用覆盖不完全，导致下拉通知栏状态栏以及导航栏不能遮挡的问题，同时解决了一些页面会自动停用夜间模式，无法点击安装按钮的问题，更加稳定。", R.drawable.icon_funcs_screen_filter))
        addSlide(AppIntroFragment.newInstance("开始使用", "建议你在使用夜览时，将手机自动亮度关闭并调整为最低亮度，点击“完成”，授予应用相关权限后开始使用。", R.drawable.icon_start))
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finishWelcome()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // Skip does not leave right away. The negative button has a null listener, so it only
        // dismisses the dialog and leaves the user on the current slide.
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("要跳过引导吗？你可能丢失重要信息。")
            .setPositiveButton("跳过") { _, _ -> finishWelcome() }
            .setNegativeButton("不跳过", null)
            .show()
    }

    /**
     * finish() only requests closing, so the flag update and the navigation still run with this
     * activity as the context.
     */
    fun finishWelcome() {
        finish()
        NightModeState.isFirstRun = false
        Navigator.openMain(this)
    }
}
