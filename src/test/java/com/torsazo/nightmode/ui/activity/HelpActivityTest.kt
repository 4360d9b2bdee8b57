/*
 * Launches HelpActivity with a help_type extra and checks how its WebView client and the activity
 * react. Types 0 and 1 load help pages, and any other value shows a toast and finishes. http links
 * stay in the WebView; other schemes become ACTION_VIEW intents, with a toast when nothing can
 * handle them. Back steps through the web history, and when there is no network a dialog closes
 * the activity.
 */
package com.torsazo.nightmode.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.torsazo.nightmode.R
import com.torsazo.nightmode.app
import com.torsazo.nightmode.clickDialogButton
import com.torsazo.nightmode.latestDialog
import com.torsazo.nightmode.launch
import com.torsazo.nightmode.nextStarted
import com.torsazo.nightmode.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    /**
     * Builds an explicit intent carrying help_type and returns the launched activity.
     */
    private fun help(type: Int) = launch(HelpActivity::class.java, Intent(app(), HelpActivity::class.java).putExtra("help_type", type)).get()

    /**
     * A minimal request for shouldOverrideUrlLoading: only the URL differs between calls, and it
     * always looks like a main-frame, user-gestured GET.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pagesLinksAndBack() {
        val activity = help(0)
        val web = activity.findViewById<WebView>(R.id.activity_web_webview)!!
        assertEquals("https://www.app-docs.example/NightMode/accessibility/?night=false", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // false means the WebView loads the http page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://www.app-docs.example/")))
        // Non-http schemes are consumed, returning true, and started as ACTION_VIEW intents.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:10086")))
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity)!!.action)
        // From here on, Robolectric fails to start intents that no registered activity resolves.
        // The weixin link below therefore fails, which the activity reports with a toast.
        shadowOf(app()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://dl")))
        assertEquals("启动 App 失败", ShadowToast.getTextOfLatestToast())
        // With history to go back to, back calls goBack once and does not finish the activity.
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anInvalidTypeToastsAndCloses() {
        // Types 0 and 1 are valid, so 2 is the first value that is rejected.
        assertTrue(help(2).isFinishing)
        assertEquals("参数无效", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineShowsTheDialogThatCloses() {
        // A null active network makes the device appear offline before type 1 is launched.
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = help(1)
        assertEquals("网络未连接", (latestDialog() as AlertDialog).title())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
