/*
 * Shows a web page inside the app. A static start helper puts the URL, and optionally an
 * orientation, into the launching Intent. onCreate reads them back, inflates the layout, sets up
 * the WebView with JavaScript enabled and loads the page. Tapped links stay in the same WebView,
 * and the back key walks its history before leaving the activity. onDestroy detaches both clients
 * and destroys the view. The two client classes are static and hold the activity only through weak
 * references, so they do not pin it in memory.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talneza.jssz.phone.R;

import java.lang.ref.WeakReference;

public class WebBrowserActivity extends Activity
{
    private WebView mWebView;

    private String mUrl;

    /**
     * Intent extra keys shared by the start helpers and initDatas, so both sides must use these
     * same strings.
     */
    private static final String URL = "url";

    private static final String ORIENTATION = "orientation";

    /**
     * Does nothing when context is null; with no orientation extra, initDatas falls through to
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public static void start(Context context, String url)
    {
        if (context != null) {
            context.startActivity(new Intent(context, WebBrowserActivity.class).putExtra(URL, url));
        }
    }

    /**
     * The orientation value is matched exactly against "landscape" and "portrait"; any other
     * value, including null, leaves the orientation unspecified.
     */
    public static void start(Context context, String url, String orientation)
    {
        if (context != null) {
            context.startActivity(new Intent(context, WebBrowserActivity.class).putExtra(URL, url)
                    .putExtra(ORIENTATION, orientation));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initDatas must run before init, because init loads mUrl, which is read from the Intent
        // here.
        initDatas();
        setContentView(R.layout.act_web_browser);
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both clients are detached before destroy, and the field is nulled so later calls such as
        // onKeyDown see no view.
        if (mWebView != null) {
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * The public signature taking a View matches what an android:onClick attribute calls.
     */
    public void clickClose(View view)
    {
        finish();
    }

    private void initDatas()
    {
        mUrl = getIntent().getStringExtra(URL);
        String orientation = getIntent().getStringExtra(ORIENTATION);
        // Landscape is requested only when the current configuration is portrait, so a device
        // already in landscape gets no orientation lock.
        if ("landscape".equals(orientation)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if ("portrait".equals(orientation)) {
            // Portrait is locked whatever the current configuration is.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // A null or unrecognised value, e.g. "Landscape" with a capital letter, lands here
            // because equals is case-sensitive.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {
        mWebView = findViewById(R.id.web_view);
        // A layout without the web_view id leaves mWebView null, and every later use checks for
        // that.
        if (mWebView != null) {
            mWebView.setWebViewClient(new MyWebClient(this));
            mWebView.setWebChromeClient(new HzWebChromeClient(this));
            // The setting belongs to the WebView, so it also applies to every page reached from
            // this one.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the WebView has history; on the first page it, like every
        // other key, goes to the default Activity handling.
        if (mWebView != null && mWebView.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class MyWebClient extends WebViewClient
    {
        private WeakReference<WebBrowserActivity> mWeakReference;

        private boolean bLoadError;

        public MyWebClient(WebBrowserActivity activity)
        {
            mWeakReference = new WeakReference<>(activity);
        }

        /**
         * Every link is loaded into this same WebView instead of another app, and returning true
         * marks the navigation as handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            bLoadError = false;
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        /**
         * Replaces the failing page by loading an empty URL and records the failure in bLoadError,
         * which the next link navigation clears again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("");
            bLoadError = true;
        }
    }

    private static class HzWebChromeClient extends WebChromeClient
    {
        private WeakReference<WebBrowserActivity> mWeakReference;

        public HzWebChromeClient(WebBrowserActivity activity)
        {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // get() returns null once the activity has been collected, so the reference is checked
            // before use.
            WebBrowserActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.isFinishing();
            }
        }
    }
}
