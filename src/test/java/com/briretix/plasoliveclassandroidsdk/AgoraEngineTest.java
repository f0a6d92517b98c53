/*
 * Drives the manager through its Agora path inside a 1920x1080 host. startAgora joins as a given
 * uid, and pageSendsWidth reports the page's column geometry. Each test then fires events through
 * the handler the manager registered on the engine and checks the engine's recorded state, the
 * tiles in the video column and the scripts sent to the page. Tile order, visibility and labels
 * come from the users PageHost answers for, so host.user is set up before the joins it describes.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.apache.log4j.Logger;
import org.junit.Test;

public class AgoraEngineTest extends LiveClassTestBase {
    IRtcEngineEventHandler events() {
        // The IRtcEngineEventHandler the manager gave the engine; calling its methods directly
        // plays the engine's events.
        return manager.mRtcEngine.handler;
    }

    String name(VideoView tile) {
        // Reads the label shown on a tile through the name view's id.
        return ((TextView) tile.findViewById(R.id.stu_name_text)).getText().toString();
    }

    /** Setup on Agora creates the engine, joins with the uid, makes the own tile, tells the page. */
    @Test
    public void setupJoinsChannel() {
        RtcEngine engine = startAgora(42);

        assertTrue(engine.joined);
        assertEquals(42, engine.uid);
        assertEquals("room", engine.channelName);
        assertEquals("token", engine.token);
        assertTrue(engine.dualStream);
        // The own tile's surface is the view set as the local renderer, so local video draws in
        // the column.
        assertSame(tile(42).mSurfaceView, engine.localRenderer);
        assertTrue(host.sent("getElementById('rec_left_bar')"));
        // The page is told the camera list: one front camera with id 1, in use.
        assertTrue(host.sent("window.gotCameras([{\"name\":\"" + activity.getString(R.string.front_camera) + "\",\"id\":\"1\",\"isUse\":true}"));
    }

    /** The column geometry follows initLeftWidth, and the own tile is placed with its label. */
    @Test
    public void widthInfoPlacesOwnTile() {
        host.user(42, "Ann", 5, "listener");
        startAgora(42);
        pageSendsWidth();

        // With a 1920-wide parent, a 100 left bar and a 500 column: 1920 - 100 - 500 = 1320 for
        // the share width, 1320 * 3 / 4 = 990 for its height, 1920 - 500 = 1420 for the column's
        // margin, and 500 * 3 / 4 = 375 for each tile. The results equal the dp figures, so one dp
        // is one pixel here.
        assertEquals(1320, manager.upimeWidth);
        assertEquals(990, manager.upimeHeight);
        assertEquals(1420, manager.scrollMarginLeft);
        assertEquals(500, manager.surfaceViewWidth);
        assertEquals(375, manager.surfaceViewHeight);
        ScrollView scroll = parent.findViewById(R.id.scroll_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
        assertEquals(500, params.width);
        assertEquals(800, params.height);
        assertEquals(1420, params.leftMargin);
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertSame(tile(42), column().getChildAt(0));
        // The own tile gets a fixed label, not the user name Ann.
        assertEquals("我", name(tile(42)));
        assertEquals(500, tile(42).getWidth());
        // manager.status holds the own status 5 given to host.user.
        assertEquals(5, manager.status);
    }

    /** A speaker goes to the top, an assistant below an online teacher, a camera-less student hides. */
    @Test
    public void tilesOrderedByRole() {
        host.user(42, "Ann", 5, "listener");
        host.user(20, "Bob", 0, "listener");
        host.user(21, "Tia", 5, "speaker");
        host.user(22, "Asa", 0, "assistant");
        startAgora(42);
        pageSendsWidth();
        events().onUserJoined(20, 0);
        events().onUserJoined(21, 0);
        events().onUserJoined(22, 0);

        // Speaker Tia comes first and assistant Asa second, ahead of the own tile; Asa and Bob,
        // both with status 0, are hidden while the own tile with status 5 stays shown.
        assertSame(tile(21), column().getChildAt(0));
        assertSame(tile(22), column().getChildAt(1));
        assertEquals("老师", name(tile(21)));
        assertEquals("助教", name(tile(22)));
        assertEquals(View.GONE, tile(22).getVisibility());
        assertEquals(View.GONE, tile(20).getVisibility());
        assertEquals(View.VISIBLE, tile(42).getVisibility());
    }

    /** A joined user gets one tile, its renderer, the low stream, and a place from the page's answer. */
    @Test
    public void remoteUserJoins() {
        RtcEngine engine = classWithStudent();
        events().onUserJoined(77, 0);

        VideoView bob = tile(77);
        assertEquals(2, manager.viewList.size());
        assertSame(bob.mSurfaceView, engine.remoteRenderers.get(77));
        // Stream type 1 is Agora's low stream; markAndUnmark shows a marked tile moving to 0, the
        // high stream.
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(77));
        assertEquals("tag77", bob.mSurfaceView.getTag());
        // The label comes from asking the page getUserInfoByMediaId for the uid, which PageHost
        // answers with Bob.
        assertTrue(host.sent("window.getUserInfoByMediaId(77)"));
        assertEquals("Bob", name(bob));
        assertEquals(2, column().getChildCount());
        assertSame(bob, column().getChildAt(1));
    }

    /** A share uid opens the share area, fits the video's aspect, and closes when it goes. */
    @Test
    public void screenShareOpensFitsAndCloses() {
        startAgora(42);
        pageSendsWidth();
        RelativeLayout share = parent.findViewById(R.id.rl_screen_share);
        // With no share running, the toggle leaves the area INVISIBLE rather than showing it or
        // making it GONE.
        manager.set_rl_screen_share_visible(true);
        assertEquals(View.INVISIBLE, share.getVisibility());

        // Joining uid 5 opens the share view, tagged tag5 in the same way as other renderers.
        events().onUserJoined(5, 0);
        View shareView = share.findViewWithTag("tag5");
        assertTrue(shareView instanceof MyAgoraTextureView);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(1320, share.getLayoutParams().width);
        // The share area fills the 1320-wide space to the right of the 100 left bar.
        assertEquals(100, ((RelativeLayout.LayoutParams) share.getLayoutParams()).leftMargin);
        assertTrue(host.sent("window.transparentUpime(true)"));
        assertTrue(host.hostCalls.contains("openScreenShare true"));

        events().onFirstRemoteVideoDecoded(5, 1920, 1080, 0);
        assertEquals(1320, shareView.getLayoutParams().width);
        // A 1920x1080 video fitted to 1320 wide: 1320 * 1080 / 1920 = 742.5, truncated to 742.
        assertEquals(742, shareView.getLayoutParams().height);

        // While sharing, true hides the area as GONE and false shows it again.
        manager.set_rl_screen_share_visible(true);
        assertEquals(View.GONE, share.getVisibility());
        manager.set_rl_screen_share_visible(false);
        assertEquals(View.VISIBLE, share.getVisibility());

        events().onUserOffline(5, 0);
        assertEquals(0, share.getChildCount());
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertTrue(host.sent("window.transparentUpime(false)"));
        assertTrue(host.hostCalls.contains("openScreenShare false"));
        // After the share ends, the toggle no longer shows the area.
        manager.set_rl_screen_share_visible(false);
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    /** Reasons 0 and 1 remove the tile; above 1 keep it with its video off. */
    @Test
    public void remoteUserLeaves() {
        host.user(78, "Cid", 5, "listener");
        classWithStudent();
        events().onUserJoined(78, 0);

        // Reason 1 removes Bob's tile, so the column keeps the own tile and Cid's.
        events().onUserOffline(77, 1);
        assertNull(tile(77));
        assertEquals(2, column().getChildCount());

        // Reason 2 keeps Cid's tile but turns off its video and hides both the tile and its
        // surface.
        events().onUserOffline(78, 2);
        VideoView cid = tile(78);
        assertNotNull(cid);
        assertFalse(cid.isVideoEnable);
        assertEquals(View.GONE, cid.getVisibility());
        assertEquals(View.GONE, cid.mSurfaceView.getVisibility());
    }

    /** The microphone coming on without the mic bit is switched off and the log uploaded. */
    @Test
    public void micGuard() {
        // Status 4 lacks the bit that status 5 has, which the guard reads as the mic bit.
        host.user(42, "Ann", 4, "listener");
        RtcEngine engine = startAgora(42);
        engine.localAudioEnabled = true;
        events().onMicrophoneEnabled(true);
        // Before the width info arrives the own status is -1, so the guard lets the microphone
        // stay on.
        assertTrue("status -1 enforces nothing", engine.localAudioEnabled);

        pageSendsWidth();
        // Unmuting another uid triggers nothing; only the own uid 42 counts.
        events().onUserMuteAudio(77, false);
        assertTrue(engine.localAudioEnabled);
        assertEquals(0, Logger.uploads);

        // The own unmute without the mic bit disables and mutes local audio and uploads the log
        // once.
        events().onUserMuteAudio(42, false);
        assertFalse(engine.localAudioEnabled);
        assertTrue(engine.localAudioMuted);
        assertEquals(1, Logger.uploads);

        engine.localAudioEnabled = true;
        events().onMicrophoneEnabled(true);
        assertFalse(engine.localAudioEnabled);
        assertEquals(2, Logger.uploads);

        // Status 5 restores the bit, so the microphone may come on again.
        manager.switchUserStatus("[-1,5]");
        engine.localAudioEnabled = true;
        events().onMicrophoneEnabled(true);
        assertTrue(engine.localAudioEnabled);
    }

    /** Network quality 6 or less reaches the page. */
    @Test
    public void networkQuality() {
        startAgora(42);
        // Quality 7 is above the limit and is not forwarded; 6 is.
        events().onNetworkQuality(42, 1, 7);
        assertFalse(host.sent("updateNetQuality"));
        events().onNetworkQuality(42, 1, 6);
        assertTrue(host.sent("window.updateNetQuality(6)"));
    }

    /** Close leaves the channel, destroys the engine and the web view; leaving finishes the activity. */
    @Test
    public void closeLeavesAndFinishes() throws Exception {
        RtcEngine engine = startAgora(42);
        manager.close();

        assertFalse(engine.joined);
        // A fresh create returning another instance shows that the old engine was destroyed.
        assertNotSame(engine, RtcEngine.create(activity, "appid", null));
        assertTrue(host.hostCalls.contains("webViewDestroy"));
        assertTrue(activity.isFinishing());
    }
}
