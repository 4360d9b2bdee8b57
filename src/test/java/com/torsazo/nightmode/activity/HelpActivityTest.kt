/*
 * Launches HelpActivity with a help_type extra and checks what its WebView and WebViewClient do.
 * The WebView shadow is used to read the loaded URL, the client and the back history. Types 0 and
 * 1 pick pages, other values close the screen, and the network state is read at launch.
 */
package com.torsazo.nightmode.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import app.prefs.BrightnessPrefs
import com.torsazo.nightmode.R
import com.torsazo.nightmode.app
import com.torsazo.nightmode.idle
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    /**
     * Each call launches a new screen, and the type travels as the "help_type" int extra.
     */
    private fun help(type: Int) = launch(HelpActivity::class.java, Intent(app(), HelpActivity::class.java).putExtra("help_type", type)).get()

    @Test
    fun eachTypeLoadsItsPageWithTheNightState() {
        // Set before launch, because the page address carries the night state as a query
        // parameter.
        BrightnessPrefs.isNightModeOn = true
        val accessibility = help(0).findViewById<WebView>(R.id.activity_web_webview)!!
        assertEquals("https://www.docs.example/NightMode/accessibility/?night=true", shadowOf(accessibility).lastLoadedUrl)
        val manual = help(1).findViewById<WebView>(R.id.activity_web_webview)!!
        assertEquals("https://www.docs.example/NightMode/help/?night=true", shadowOf(manual).lastLoadedUrl)
    }

    @Test
    fun anInvalidTypeToastsAndCloses() {
        // 7 is outside the two known types, so the screen toasts and finishes right after launch.
        val activity = help(7)
        assertEquals("参数无效", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineShowsADialogThatCloses() {
        // With no active network the screen hides the WebView and shows a dialog that cannot be
        // cancelled.
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = help(1)
        assertEquals(View.GONE, activity.findViewById<WebView>(R.id.activity_web_webview)!!.visibility)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksOtherThanHttpGoToAnotherAppAndSslErrorsCancel() {
        val activity = help(1)
        val web = activity.findViewById<WebView>(R.id.activity_web_webview)!!
        val client = shadowOf(web).webViewClient
        // Returning false lets the WebView load http and https links itself. Any other scheme goes
        // out as a VIEW intent, and the method returns true.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.docs.example/next"))
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@docs.example"))
        nextStarted(activity)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("mailto:help@docs.example"), it.data)
        }
        // Makes startActivity throw when no app handles the intent, so the unknown scheme below
        // shows the toast checked here yet still returns true.
        shadowOf(app()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl"))
        assertEquals("启动 App 失败", ShadowToast.getTextOfLatestToast())
        var cancelled = false
        // An SSL error leads the client to call cancel on its handler, which this override
        // records.
        client.onReceivedSslError(web, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)
    }

    @Test
    fun backGoesThroughTheHistoryFirst() {
        val activity = help(1)
        val web = activity.findViewById<WebView>(R.id.activity_web_webview)!!
        // Back first steps the WebView back while it has history, and finishes the screen only
        // once there is none.
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
