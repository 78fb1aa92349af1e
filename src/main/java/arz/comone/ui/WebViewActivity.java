/*
 * Shows the page whose URL and title come from an ImageDisplayInfo in the intent, and finishes at
 * once when there is no URL. Links load inside the same view, and a progress bar follows loading.
 * Both the toolbar back and the hardware back step through the page history before closing.
 * onDestroy takes the view down, and the null checks elsewhere guard against a view that is
 * already gone.
 */
package arz.comone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import arz.comone.base.BaseActivtiy;
import arz.comone.beans.ImageDisplayInfo;
import arz.comone.utils.Llog;

import cn.fuego.uush.R;

/**
 * Shows a web page (e.g. an agreement from the assets) with the title of the given
 * ImageDisplayInfo. Links open in the same view, and back goes back through them first.
 */
public class WebViewActivity extends BaseActivtiy {

    /**
     * jump stores the ImageDisplayInfo under this key, and initRes reads it back with
     * getSerializableExtra.
     */
    private static final String EXTRA_DISPLAY_INFO = "display_info";

    private WebView webView;
    private ProgressBar progressBar;
    private ImageDisplayInfo displayInfo;

    public static void jump(Activity activity, ImageDisplayInfo displayInfo) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_DISPLAY_INFO, displayInfo);
        activity.startActivity(intent);
    }

    @Override
    public void initRes() {
        displayInfo = (ImageDisplayInfo) getIntent().getSerializableExtra(EXTRA_DISPLAY_INFO);
        activityRes.setAvtivityView(R.layout.web_view_aty);
        // With no info the title stays unset; onCreate then finishes the screen.
        if (displayInfo != null) {
            activityRes.setName(displayInfo.getTilteName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.web_view_aty_progress_bar);
        webView = (WebView) findViewById(R.id.web_view_aty_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when the next page starts loading below
                // 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        // The clients are set before this check, so they are in place even when the screen closes
        // without loading anything.
        if (displayInfo == null || displayInfo.getUrl() == null) {
            Llog.error("WebViewActivity 没有页面地址");
            finish();
            return;
        }
        Llog.info("打开网页：" + displayInfo);
        webView.loadUrl(displayInfo.getUrl());
    }

    @Override
    public void backOnClick() {
        // Mirrors onKeyDown, so the toolbar back and the hardware back behave the same way.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken only when there is history; otherwise the default handling closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view stops loading, leaves its parent, and is destroyed in that order, then is set
        // to null, which the null checks in the back handlers test.
        if (webView != null) {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
