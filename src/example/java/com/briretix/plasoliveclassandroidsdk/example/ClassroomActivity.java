/*
 * Hosts a classroom web page and hands the manager the layout and a bridge to that page. onCreate
 * builds a full-size WebView with JavaScript on inside a RelativeLayout, gives that layout to the
 * manager, and only then loads the URL from the intent. The manager reaches the page through the
 * WebViewInterface callbacks below, and each of them either forwards to the WebView or logs the
 * value it receives.
 */
package com.briretix.plasoliveclassandroidsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;

/**
 * A host app's screen: the classroom page in a WebView, with the video column beside it.
 * Start it with the page's address in the "url" extra.
 */
public class ClassroomActivity extends Activity implements BriretixVideoLiveClassManager.WebViewInterface {
    public static final String EXTRA_URL = "url";

    WebView webView;
    BriretixVideoLiveClassManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout parent = new RelativeLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(parent);
        // The manager is built before loadUrl because a WebView applies a JavaScript interface
        // added through webViewAddJavascriptInterface only from the next page load; the example
        // test finds the manager registered as upimeNative_.
        manager = new BriretixVideoLiveClassManager(this, this, parent);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Close is called before super.onDestroy; it leaves the channel and calls back into
        // webViewDestroy, which destroys this web view.
        manager.close();
        super.onDestroy();
    }

    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void webViewDestroy() {
        webView.destroy();
    }

    @Override
    public void webViewEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    /**
     * The web view is returned as a plain View; the example test casts it back to WebView to
     * inspect it.
     */
    @Override
    public View getWebView() {
        return webView;
    }

    /**
     * This and the callbacks after it only log what the manager passes; here status is the own
     * user's status, as switchUserStatus with -1 delivers it.
     */
    @Override
    public void updateStatus(int status) {
        Log.d("Classroom", "own status " + status);
    }

    @Override
    public void updateThemeMode(int mode) {
        Log.d("Classroom", "theme " + mode);
    }

    @Override
    public void openScreenShare(boolean flag) {
        Log.d("Classroom", "screen share " + flag);
    }

    @Override
    public void showingDialog(boolean status) {
        Log.d("Classroom", "dialog " + status);
    }

    @Override
    public void updateUserScore(int score) {
        Log.d("Classroom", "score " + score);
    }

    @Override
    public void showTimer(int time) {
        Log.d("Classroom", "timer " + time);
    }

    @Override
    public void recvTestCmd(String cmd) {
        Log.d("Classroom", "test command " + cmd);
    }

    @Override
    public void pptPlaying(boolean status) {
        Log.d("Classroom", "ppt playing " + status);
    }
}
