/*
 * Starts the example ClassroomActivity under Robolectric with a classroom URL and checks what the
 * manager attached: the video column and share area among the activity's views, the manager itself
 * as the web view's upimeNative_ JavaScript interface, and the URL as the last page loaded.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.briretix.plasoliveclassandroidsdk.example.ClassroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    /** The example host attaches the manager beside its web view. */
    @Test
    public void attachesLayoutAndRegistersBridge() {
        Intent intent = new Intent().putExtra(ClassroomActivity.EXTRA_URL, "https://classroom.test/room/1");
        // setup() runs onCreate through to resume, so the manager exists and the URL is loaded.
        ClassroomActivity activity = Robolectric.buildActivity(ClassroomActivity.class, intent).setup().get();

        assertNotNull(activity.findViewById(R.id.view_container));
        assertNotNull(activity.findViewById(R.id.rl_screen_share));
        WebView webView = (WebView) activity.getWebView();
        assertTrue(shadowOf(webView).getJavascriptInterface("upimeNative_") instanceof BriretixVideoLiveClassManager);
        assertEquals("https://classroom.test/room/1", shadowOf(webView).getLastLoadedUrl());
    }
}
