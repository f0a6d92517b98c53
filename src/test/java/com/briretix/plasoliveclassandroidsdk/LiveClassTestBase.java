package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.tencent.trtc.TRTCCloud;

import io.agora.rtc.RtcEngine;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host activity with a 1920x1080 parent holding the web view, and a manager built on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveClassTestBase {
    Activity activity;
    RelativeLayout parent;
    PageHost host;
    BriretixVideoLiveClassManager manager;

    @Before
    public void setUpHost() {
        BriretixVideoLiveClassManager.trtcCloud = null;
        BriretixVideoLiveClassManager.fun_index = 1;
        BriretixVideoLiveClassManager.color = 1;
        TestRenderVideoFrame.isMirror = false;
        Logger.uploads = 0;
        RtcEngine.destroy();
        TRTCCloud.destroySharedInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new RelativeLayout(activity);
        host = new PageHost(activity);
        parent.addView(host.webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.setContentView(parent);
        manager = new BriretixVideoLiveClassManager(activity, host, parent, isSpeaker(), false);
        layout();
    }

    boolean isSpeaker() {
        return true;
    }

    void layout() {
        parent.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1920, 1080);
    }

    /** setupAgoreSDK on Agora with the own uid, fun_index 2. */
    RtcEngine startAgora(int uid) {
        manager.setupAgoreSDK("[\"[0,1," + uid + ",\\\"token\\\",\\\"room\\\",\\\"appid\\\"]\",0,2]");
        return manager.mRtcEngine;
    }

    /** The page reports its geometry: a 100 dp left bar and a 500x800 dp video column. */
    void pageSendsWidth() {
        layout();
        manager.setWidthInfo(100, 500, 800, 0, 0);
        layout();
    }

    /** Own user 42 and student 77 placed in the column on Agora. */
    RtcEngine classWithStudent() {
        host.user(42, "Ann", 5, "listener");
        host.user(77, "Bob", 5, "listener");
        RtcEngine engine = startAgora(42);
        pageSendsWidth();
        engine.handler.onUserJoined(77, 0);
        layout();
        return engine;
    }

    LinearLayout column() {
        return parent.findViewById(R.id.view_container);
    }

    VideoView tile(Object id) {
        for (VideoView view : manager.viewList) {
            if (id instanceof Integer ? view.getId() == (Integer) id : id.equals(view.getS_uid())) {
                return view;
            }
        }
        return null;
    }

    /** A person's tap in the middle of a view: ACTION_DOWN then ACTION_UP, dispatched as the screen does. */
    static void tap(View target) {
        float x = target.getWidth() / 2f;
        float y = target.getHeight() / 2f;
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
