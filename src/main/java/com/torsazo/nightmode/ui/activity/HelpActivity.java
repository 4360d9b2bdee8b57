/*
 * Shows a help page in a WebView. On create it checks connectivity: when offline it hides the
 * WebView and progress bar and shows a dialog that cannot be cancelled and whose button finishes
 * the activity; otherwise it picks one of two pages from the "help_type" extra and appends the
 * current night-mode state as a query parameter. A chrome client drives the progress bar and title
 * and finishes the activity when the page closes its window. A web client keeps http(s) links
 * inside the WebView, hands other schemes to external activities and cancels loads on SSL errors.
 */
package com.torsazo.nightmode.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsazo.nightmode.R;
import com.torsazo.nightmode.activity.base.BaseActivity;

import app.dialog.DialogHelper;
import app.dialog.DialogLauncher;
import app.dialog.TimeUtils;
import app.dialog.ToastHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.prefs.BrightnessPrefs;

/**
 * 帮助页面
 */
public final class HelpActivity extends BaseActivity {

    public WebView web;

    /**
     * Views found through findCachedViewById, keyed by resource id; a lookup that returns null is
     * not stored, so it is retried on the next call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        setupImmersiveWindow();

        setContentView(R.layout.activity_web);

        int type;

        // The WebView is assigned before the connectivity branch, so onBackPressed and onDestroy
        // have a non-null reference even on the offline path.
        web = (WebView) findCachedViewById(R.id.activity_web_webview);
        final ProgressBar progressBar = (ProgressBar) findCachedViewById(R.id.activity_web_pro);

        // 判断网络是否连接
        if (!TimeUtils.isNetworkConnected()) {
            setTitle("");
            web.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            DialogLauncher.create(this, new Function1<DialogHelper, Unit>() {
              @Override
              public Unit invoke(DialogHelper dialog) {
                dialog.setTitle("\u7f51\u7edc\u672a\u8fde\u63a5");
                dialog.setMessage("\u9700\u8981\u8fde\u63a5\u7f51\u7edc\u540e\u624d\u80fd\u67e5\u770b\u6b64\u9875\u9762\u3002");
                dialog.positiveButton("\u6211\u77e5\u9053\u4e86", new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                    finish();
                    return Unit.INSTANCE;
                  }
                });
                dialog.disableCancel();
                return Unit.INSTANCE;
              }
            });
        } else {
            // 获取 Intent 参数
            Intent intent = getIntent();
            // A missing intent and a missing extra both give 0, so the default is the first page;
            // any value other than 0 or 1 shows a toast and finishes.
            type = intent != null ? intent.getIntExtra("help_type", 0) : 0;

            if (type == 0) {
                web.loadUrl("https://www.app-docs.example/NightMode/accessibility/?night=" + BrightnessPrefs.isNightModeOn());
            } else if (type == 1) {
                web.loadUrl("https://www.app-docs.example/NightMode/help/?night=" + BrightnessPrefs.isNightModeOn());
            } else {
                ToastHelper.show("\u53c2\u6570\u65e0\u6548");
                finish();
            }

            // Fully transparent, so the window background shows through before content draws.
            web.setBackgroundColor(Color.TRANSPARENT);
            web.setWebChromeClient(new WebChromeClient() {
                // 进度改变
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar is hidden only at exactly 100; for example, 40 keeps it visible and
                    // filled to 40.
                    progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                // 标题改变
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    setTitle(title);
                }

                // 关闭时
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    finish();
                }
            });

            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                    // Runs on every navigation check, so the cache mode is set back to
                    // LOAD_DEFAULT before each followed link.
                    web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    boolean ret = false;
                    if (webResourceRequest != null) {
                        Uri uri = webResourceRequest.getUrl();
                        if (uri != null) {
                            String url = uri.toString();
                            if (url != null) {
                                // 非 http(s) 链接交给外部 App 打开
                                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                                    // Returning true stops the WebView from loading the link
                                    // itself, even if the external launch below fails; http(s)
                                    // links keep false and load in place.
                                    ret = true;
                                    Throwable failure = null;
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        // Throws when no installed activity can handle the scheme;
                                        // the throwable is caught so that case ends in a toast
                                        // rather than a crash.
                                        startActivity(intent);
                                    } catch (Throwable th) {
                                        failure = th;
                                    }
                                    if (failure != null) {
                                                ToastHelper.show("\u542f\u52a8 App \u5931\u8d25");
                                    }
                                }
                            }
                        }
                    }

                    return ret;
                }

                // OnSSLError
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Cancelling aborts the load instead of proceeding past the certificate error.
                    sslErrorHandler.cancel();
                }
            });
        }

    }

    // 缓存查找过的 View
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // Cache miss: fall back to findViewById and remember a non-null result.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history first and leaves the activity only when no
        // earlier page remains.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources after the base class has run its own teardown.
        web.destroy();
    }
}
