/*
 * Applies the stored night-theme preference as the activity's local night mode, then hands setup
 * to subclasses through onActivityCreate at the end of onCreate. Subclasses may call
 * setupImmersiveWindow for a full-screen transparent window whose bar icon colors follow the same
 * preference. They may instead call enableHomeAsUp, whose home button onOptionsItemSelected routes
 * to back navigation.
 */
package com.torsazo.nightmode.activity.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.prefs.BrightnessPrefs;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

// 基类，用于设定沉浸式状态栏
@SuppressWarnings({"WeakerAccess", "unused"})
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate delegate = getDelegate();
        // The setting is read only here, so a later change is not applied until the activity is
        // created again.
        delegate.setLocalNightMode(BrightnessPrefs.isNightTheme() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // Runs after the night mode is set, so subclass setup already sees the chosen theme.
        onActivityCreate(savedInstanceState);
    }

    // 子类界面的初始化入口，在 onCreate 末尾调用
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    // 最简单的初始化方法
    public final void setupImmersiveWindow() {
        // requestWindowFeature must come before any content is added, so subclasses have to call
        // this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) supportActionBar.hide();
        ImmersionBar statusBarConfig = ImmersionBar.with(this);
        statusBarConfig.statusBarColor(android.R.color.transparent);
        statusBarConfig.navigationBarColor(android.R.color.transparent);
        statusBarConfig.transparentBar();
        // Dark icons go with the light theme: with night theme off, status and navigation icons
        // turn dark to stay visible on a light background.
        statusBarConfig.statusBarDarkFont(!BrightnessPrefs.isNightTheme());
        statusBarConfig.navigationBarDarkIcon(!BrightnessPrefs.isNightTheme());
        statusBarConfig.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
        // None of the ImmersionBar settings above take effect until init is called.
        statusBarConfig.init();
    }

    // 添加 ActionBar 返回键
    public final void enableHomeAsUp() {
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, and then nothing
        // happens.
        if (supportActionBar != null) supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    // ActionBar 返回键点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
