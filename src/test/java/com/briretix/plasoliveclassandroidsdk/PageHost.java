/*
 * Fakes the host web page for the live-class tests. Every script the manager evaluates is
 * recorded, and a user-info query is answered from a map the test fills. Each host callback is
 * recorded in hostCalls as its name plus its argument, and JavaScript interfaces are kept by name.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part in the tests: a WebViewInterface whose page answers
 * getUserInfoByMediaId for the users it is given, recording what reaches the page and the host.
 * A plain view stands for the web view, since Robolectric's WebView takes no frame from layout.
 */
class PageHost implements BriretixVideoLiveClassManager.WebViewInterface {
    /**
     * Captures the id after the opening parenthesis, skipping one optional quote and stopping at
     * the next quote or closing parenthesis: window.getUserInfoByMediaId("u1"); gives u1, and an
     * unquoted 77 gives 77.
     */
    private static final Pattern USER_QUERY = Pattern.compile("getUserInfoByMediaId\\(\"?([^\")]*)");

    final View webView;
    final Map<String, Object> javascriptInterfaces = new HashMap<>();
    final List<String> scripts = new ArrayList<>();
    final List<String> hostCalls = new ArrayList<>();
    final Map<String, String> users = new HashMap<>();

    PageHost(Activity activity) {
        webView = new View(activity);
    }

    void user(Object id, String nick, int status, String role) {
        // The key uses String.valueOf, so an int id such as 77 and a string id both match the text
        // the pattern captures; status lands sixth and role eighth in the __status array.
        users.put(String.valueOf(id), "{\"__status\":[\"login" + id + "\",\"" + nick + "\",0,0,0," + status + ",0,\"" + role + "\"]}");
    }

    /**
     * Substring match over all scripts so far, in any order.
     */
    boolean sent(String part) {
        for (String script : scripts) {
            if (script.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void webViewEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        scripts.add(script);
        Matcher matcher = USER_QUERY.matcher(script);
        // Answers only when a callback is given, the script holds a query and the id is
        // registered. Otherwise the callback is never called, so user must run before the manager
        // asks.
        if (resultCallback != null && matcher.find() && users.containsKey(matcher.group(1))) {
            resultCallback.onReceiveValue(users.get(matcher.group(1)));
        }
    }

    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    @Override
    public void webViewDestroy() {
        hostCalls.add("webViewDestroy");
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void updateStatus(int status) {
        hostCalls.add("updateStatus " + status);
    }

    @Override
    public void updateThemeMode(int mode) {
        hostCalls.add("updateThemeMode " + mode);
    }

    @Override
    public void openScreenShare(boolean flag) {
        hostCalls.add("openScreenShare " + flag);
    }

    @Override
    public void showingDialog(boolean status) {
        hostCalls.add("showingDialog " + status);
    }

    @Override
    public void updateUserScore(int score) {
        hostCalls.add("updateUserScore " + score);
    }

    @Override
    public void showTimer(int time) {
        hostCalls.add("showTimer " + time);
    }

    @Override
    public void recvTestCmd(String cmd) {
        hostCalls.add("recvTestCmd " + cmd);
    }

    @Override
    public void pptPlaying(boolean status) {
        hostCalls.add("pptPlaying " + status);
    }
}
