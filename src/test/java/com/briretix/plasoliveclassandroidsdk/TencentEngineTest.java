/*
 * Drives the manager through its TRTC path against the TRTCCloud stub. startTencent hands the
 * page's setup string to the manager, and the stub's static shared instance then exposes what the
 * manager set. Room events are raised by calling the listener the manager registered. Outcomes are
 * read from the stub's fields, the tiles, and PageHost's recorded scripts and calls. Users the
 * page should know are registered on host before setup, so info queries get answers.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Native graphics mode makes Robolectric bitmaps hold real pixels, which remoteUserRendered reads;
 * DrawnTextureView is added as a shadow for this class.
 */
@Config(shadows = DrawnTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TencentEngineTest extends LiveClassTestBase {
    TRTCCloud startTencent() {
        // The first element is a string holding a nested array whose third to sixth entries reach
        // TRTC as userId u1, userSig sig, roomId 1234 and sdkAppId 1400000000, as setupEntersRoom
        // checks.
        manager.setupAgoreSDK("[\"[0,3,\\\"u1\\\",\\\"sig\\\",1234,1400000000]\",0,2]");
        return BriretixVideoLiveClassManager.trtcCloud;
    }

    TRTCCloudListener events() {
        // The stub keeps the last listener it was given, so calling it plays a room event straight
        // into the manager.
        return BriretixVideoLiveClassManager.trtcCloud.listener;
    }

    /** TRTC setup enters the room with the page's ids, previews locally and tells the page. */
    @Test
    public void setupEntersRoom() {
        manager.upimeRole("[\"speaker\"]");
        TRTCCloud trtc = startTencent();

        assertEquals("u1", trtc.params.userId);
        assertEquals("sig", trtc.params.userSig);
        assertEquals(1234, trtc.params.roomId);
        assertEquals(1400000000, trtc.params.sdkAppId);
        assertEquals(56, trtc.encoderParam.videoResolution);
        assertSame(trtc.localView, tile("u1").cloudVideoView);
        assertTrue(trtc.localView.getVideoView() != null);
        assertTrue(host.sent("window.gotCameras("));
        // The toast can already be read because the stub's enterRoom calls onEnterRoom inside the
        // setup call.
        assertEquals("加入房间成功", ShadowToast.getTextOfLatestToast());
    }

    /** The own user is asked for by its quoted id and placed. */
    @Test
    public void widthInfoPlacesOwnTile() {
        host.user("u1", "Ann", 5, "listener");
        startTencent();
        pageSendsWidth();

        // TRTC ids are strings, so the query quotes them; PageHost's pattern drops the quote to
        // find u1.
        assertTrue(host.sent("window.getUserInfoByMediaId(\"u1\");"));
        assertSame(tile("u1"), ((LinearLayout) parent.findViewById(R.id.view_container)).getChildAt(0));
        // The own tile shows the myself string rather than the nick Ann that the page returned.
        assertEquals(activity.getString(R.string.myself), ((TextView) tile("u1").findViewById(R.id.stu_name_text)).getText().toString());
    }

    /** A remote user's tile renders through TestRenderVideoFrame, flipped while isMirror is set. */
    @Test
    public void remoteUserRendered() {
        host.user("u2", "Bob", 5, "listener");
        TRTCCloud trtc = startTencent();
        pageSendsWidth();
        events().onRemoteUserEnterRoom("u2");
        events().onUserVideoAvailable("u2", true);
        layout();

        VideoView bob = tile("u2");
        // The own tile plus Bob's.
        assertEquals(2, manager.viewList.size());
        assertSame(bob.cloudVideoView, trtc.remoteViews.get("u2"));
        assertEquals(Integer.valueOf(1), trtc.remoteStreamTypes.get("u2"));
        assertTrue(host.sent("window.getUserInfoByMediaId(\"u2\");"));
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.stu_name_text)).getText().toString());

        // A 4x2 I420 frame needs 8 Y bytes for its 4x2 luma grid, then 2 U and 2 V bytes for the
        // 2x1 chroma grids, 12 in all.
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.width = 4;
        frame.height = 2;
        frame.data = new byte[]{-1, -1, 0, 0, -1, -1, 0, 0, -128, -128, -128, -128};
        // Fetched once, before rendering; the asserts read this same bitmap after each frame, so
        // the test relies on it showing what later renders draw.
        Bitmap screen = bob.cloudVideoView.getVideoView().getBitmap();
        trtc.renderListeners.get("u2").onRenderVideoFrame("u2", 0, frame);
        // The left edge comes out white and the right edge black; with the flag set, the two swap.
        assertEquals(0xffffffff, screen.getPixel(0, 0));
        assertEquals(0xff000000, screen.getPixel(screen.getWidth() - 1, 0));
        TestRenderVideoFrame.isMirror = true;
        trtc.renderListeners.get("u2").onRenderVideoFrame("u2", 0, frame);
        assertEquals(0xff000000, screen.getPixel(0, 0));
        assertEquals(0xffffffff, screen.getPixel(screen.getWidth() - 1, 0));
    }

    /** Reasons up to 2 remove the tile; above 2 mark its video off. */
    @Test
    public void remoteUserLeaves() {
        host.user("u2", "Bob", 5, "listener");
        host.user("u3", "Cid", 5, "listener");
        startTencent();
        pageSendsWidth();
        events().onRemoteUserEnterRoom("u2");
        events().onRemoteUserEnterRoom("u3");

        events().onRemoteUserLeaveRoom("u2", 2);
        assertNull(tile("u2"));
        events().onRemoteUserLeaveRoom("u3", 3);
        assertFalse(tile("u3").isVideoEnable);
        assertEquals(View.GONE, tile("u3").getVisibility());
    }

    /** The own audio coming on without the mic bit is muted and the log uploaded. */
    @Test
    public void micGuard() {
        // Status 4, unlike the 5 used elsewhere, lacks the 1 bit.
        host.user("u1", "Ann", 4, "listener");
        TRTCCloud trtc = startTencent();
        pageSendsWidth();
        // Cleared first so that a later true can only come from the manager muting.
        trtc.localAudioMuted = false;

        // Another user's audio, and the own audio going off, leave the mute alone.
        events().onUserAudioAvailable("u2", true);
        events().onUserAudioAvailable("u1", false);
        assertFalse(trtc.localAudioMuted);
        events().onUserAudioAvailable("u1", true);
        assertTrue(trtc.localAudioMuted);
        // Exactly one log upload is counted for the one guarded event.
        assertEquals(1, Logger.uploads);
    }

    /** Quality 6 or less reaches the page. */
    @Test
    public void networkQuality() {
        startTencent();
        TRTCCloudDef.TRTCQuality quality = new TRTCCloudDef.TRTCQuality();
        // 7 is above the limit of 6, so nothing reaches the page.
        quality.quality = 7;
        events().onNetworkQuality(quality, new ArrayList<TRTCCloudDef.TRTCQuality>());
        assertFalse(host.sent("updateNetQuality"));
        quality.quality = 3;
        events().onNetworkQuality(quality, new ArrayList<TRTCCloudDef.TRTCQuality>());
        assertTrue(host.sent("window.updateNetQuality(3)"));
    }

    /** The own preview's picture goes to the page as a Base64 JPEG. */
    @Test
    public void faceImage() {
        startTencent();
        manager.getFaceImage("[]");
        assertTrue(host.sent("window.UPIME.uploadFaceImage('data:image/png;base64,/9j/"));
    }

    /** The own mirror alternates TRTC's local mirror 1 and 2; a remote one flips the renderers. */
    @Test
    public void mirror() {
        host.user("u2", "Bob", 5, "listener");
        TRTCCloud trtc = startTencent();
        events().onRemoteUserEnterRoom("u2");

        manager.toggleMirrorMode("[true]");
        assertEquals(1, trtc.localViewMirror);
        assertTrue(host.sent("window.updateMirrorMode(true)"));
        manager.toggleMirrorMode("[false]");
        assertEquals(2, trtc.localViewMirror);
        // Remote mirroring sets a static flag on TestRenderVideoFrame, so it is not held per tile.
        tile("u2").setIsMirror(true);
        assertTrue(TestRenderVideoFrame.isMirror);
    }

    /** The page's camera switch reports the camera in use; justSwitchCamera answers 2, then 1. */
    @Test
    public void switchCamera() {
        TRTCCloud trtc = startTencent();
        manager.switchCamera("[2]");
        assertFalse(trtc.frontCamera);
        assertTrue(host.sent("\"id\":\"2\",\"isUse\":true"));
        assertEquals(2, manager.justSwitchCamera());
        assertEquals(1, manager.justSwitchCamera());
    }

    /** Close exits the room and lets the shared instance go. */
    @Test
    public void closeExitsRoom() {
        TRTCCloud trtc = startTencent();
        manager.close();
        assertFalse(trtc.inRoom);
        // The stub's listener changes only through setListener, so null here means close passed
        // null to it.
        assertNull(trtc.listener);
        assertNull(BriretixVideoLiveClassManager.trtcCloud);
        assertTrue(host.hostCalls.contains("webViewDestroy"));
    }
}
