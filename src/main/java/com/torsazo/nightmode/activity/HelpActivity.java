/*
 * Shows one of two remote help pages in a WebView, or, when offline, a dialog that closes the
 * screen. The help_type extra picks the page, and the current night-mode flag is added to the URL
 * as a query parameter. A chrome client links page progress to the progress bar and the page title
 * to the activity title. A view client sends links that are not http(s) to other apps and cancels
 * loads on certificate errors. Back presses move through the WebView history before they close the
 * activity.
 */
package com.torsazo.nightmode.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsazo.nightmode.R;
import com.torsazo.nightmode.activity.base.BaseActivity;

import app.dialog.TimeUtils;
import app.dialog.ToastHelper;
import app.prefs.BrightnessPrefs;

import java.util.HashMap;

public final class HelpActivity extends BaseActivity {
   /**
    * Set in onCreate before the network check, so onBackPressed can read it even on the offline
    * path.
    */
   public WebView web;
   /**
    * Created on first use by findCachedView and keyed by view id.
    */
   public HashMap<Integer, View> viewCache;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.enableHomeAsUp();
      this.setContentView(R.layout.activity_web);
      this.web = (WebView) this.findCachedView(R.id.activity_web_webview);
      final ProgressBar progressBar = (ProgressBar)this.findCachedView(R.id.activity_web_pro);
      // When offline, both views are hidden and no URL is loaded, so the dialog is the only
      // content.
      if (!TimeUtils.isNetworkConnected()) {
         this.web.setVisibility(View.GONE);
         progressBar.setVisibility(View.GONE);
         this.setTitle("");
         (new AlertDialog.Builder(this)).setCancelable(false).setTitle("网络未连接").setMessage("需要连接网络后才能查看此页面。").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               HelpActivity.this.finish();
            }
         }).show();
      } else {
         Intent intent = this.getIntent();
         int helpType;
         if (intent != null) {
            // A missing extra gives 0, the same as a missing intent, so the accessibility page is
            // the default.
            helpType = intent.getIntExtra("help_type", 0);
         } else {
            helpType = 0;
         }

         // Only 0 and 1 load a page; any other value shows a toast and finishes.
         switch(helpType) {
         case 0:
            this.web.loadUrl("https://www.docs.example/NightMode/accessibility/?night=" + BrightnessPrefs.isNightModeOn());
            break;
         case 1:
            this.web.loadUrl("https://www.docs.example/NightMode/help/?night=" + BrightnessPrefs.isNightModeOn());
            break;
         default:
            ToastHelper.show("参数无效");
            this.finish();
         }

         // Fully transparent, so the window background shows until the page draws.
         this.web.setBackgroundColor(Color.TRANSPARENT);
         this.web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
               super.onCloseWindow(window);
               // When the page closes its own window, the activity closes too.
               HelpActivity.this.finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
               int visibility;
               // The bar is hidden only at exactly 100; every lower value shows it.
               if (newProgress == 100) {
                  visibility = View.GONE;
               } else {
                  visibility = View.VISIBLE;
               }

               progressBar.setVisibility(visibility);
               progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
               super.onReceivedTitle(view, title);
               HelpActivity.this.setTitle(title);
            }
         });
         this.web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               WebSettings settings = HelpActivity.this.web.getSettings();
               // Set again on every navigation.
               settings.setCacheMode(WebSettings.LOAD_DEFAULT);
               // Links that are not http(s) are handed to another app.
               if (!url.startsWith("http:") && !url.startsWith("https:")) {
                  try {
                     HelpActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                  } catch (Exception e) {
                     ToastHelper.show("启动 App 失败");
                  }

                  // Returning true stops the WebView from loading the URL itself, whether or not
                  // another app was started.
                  return true;
               } else {
                  // Returning false lets the WebView load http and https links in place.
                  return false;
               }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
               // Cancelling makes the WebView abort the page load instead of continuing past the
               // certificate error.
               handler.cancel();
            }
         });
      }
   }

   @Override
   public void onBackPressed() {
      // When no earlier page is left, for example offline or on the first page, the normal back
      // behaviour closes the activity.
      if (this.web.canGoBack()) {
         this.web.goBack();
      } else {
         super.onBackPressed();
      }

   }

   // Finds a view by id and caches it for later lookups.
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View cached = this.viewCache.get(id);
      View view = cached;
      // A null lookup is stored, but it reads back as null, so an id that is not found is searched
      // again on each call.
      if (cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
