package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = DrawnTextureView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCommandsTest extends LiveClassTestBase {
    /** Speaker and assistant roles make a speaker, listener not, others leave it; the encoder follows. */
    @Test
    public void upimeRole() {
        manager.upimeRole("[\"listener\"]");
        assertFalse(manager.isSpeaker);
        manager.upimeRole("[\"assistant\"]");
        assertTrue(manager.isSpeaker);
        manager.upimeRole("[\"observer\"]");
        assertTrue(manager.isSpeaker);
        assertSame(VideoEncoderConfiguration.VD_480x360, startAgora(42).encoderConfiguration.dimensions);
        manager.upimeRole("[\"speaker\"]");
        RtcEngine.destroy();
        assertSame(VideoEncoderConfiguration.VD_640x480, startAgora(42).encoderConfiguration.dimensions);
    }

    /** The own status read back from the page sets the audio icon and the local audio. */
    @Test
    public void voiceStatusChanged() {
        RtcEngine engine = classWithStudent();
        host.user(42, "Ann", 4, "listener");
        manager.voiceStatusChanged("[]");
        assertFalse(tile(42).isAudioEnable);
        assertFalse(engine.localAudioEnabled);
        host.user(42, "Ann", 5, "listener");
        manager.voiceStatusChanged("[]");
        assertTrue(tile(42).isAudioEnable);
        assertTrue(engine.localAudioEnabled);
    }

    /** The own tile and local video follow the page's camera flag. */
    @Test
    public void cameraStatusChanged() {
        RtcEngine engine = classWithStudent();
        manager.cameraStatusChanged("[false]");
        assertEquals(View.GONE, tile(42).getVisibility());
        assertFalse(engine.localVideoEnabled);
        manager.cameraStatusChanged("[true]");
        assertEquals(View.VISIBLE, tile(42).getVisibility());
        assertTrue(engine.localVideoEnabled);
    }

    /** -1 is the own status for the host; another uid's bits set its icons; a teacher stays shown. */
    @Test
    public void switchUserStatus() {
        host.user(21, "Tia", 5, "speaker");
        classWithStudent().handler.onUserJoined(21, 0);
        manager.switchUserStatus("[-1,3]");
        assertTrue(host.hostCalls.contains("updateStatus 3"));
        assertEquals(3, manager.status);

        manager.switchUserStatus("[77,1]");
        assertTrue(tile(77).isAudioEnable);
        assertFalse(tile(77).isVideoEnable);
        assertEquals(View.GONE, tile(77).getVisibility());
        manager.switchUserStatus("[77,4]");
        assertFalse(tile(77).isAudioEnable);
        assertEquals(View.VISIBLE, tile(77).getVisibility());
        manager.switchUserStatus("[21,0]");
        assertEquals(View.VISIBLE, tile(21).getVisibility());
    }

    /** Page calls that reach the host or go back to the page. */
    @Test
    public void hostAndPageCalls() {
        final List<String> images = new ArrayList<>();
        manager.setProcessImage(new BriretixVideoLiveClassManager.ProcessImage() {
            @Override
            public void processImage(String path) {
                images.add(path);
            }
        });
        manager.pptPlaying("[true]");
        manager.showingDialog("[false]");
        manager.dealUpimeCmd("[\"c[14,0,60]\"]");
        manager.dealUpimeCmd("[\"t[1,2]\"]");
        manager.dealUpimeCmd("[\"c[15,0,30]\"]");
        manager.dealUpimeCmd("[\"x[1]\"]");
        manager.downloadImg("[\"/sdcard/a.png\"]");
        manager.sendLiveClassMessage("say \"hi\"");

        assertEquals("[pptPlaying true, showingDialog false, showTimer 60, recvTestCmd [1,2]]", host.hostCalls.toString());
        assertEquals("[/sdcard/a.png]", images.toString());
        assertTrue(host.sent("javascript:window.sendLiveClassMessage(\"say \\\"hi\\\"\")"));
    }

    /** Exactly #F5F8FA is the light theme; anything else dark, on the parent and every tile. */
    @Test
    public void updateThemeMode() {
        classWithStudent();
        manager.updateThemeMode("[\"#f5f8fa\"]");
        assertTrue(host.hostCalls.contains("updateThemeMode 2"));
        assertEquals(Color.parseColor("#40424C"), ((ColorDrawable) parent.getBackground()).getColor());
        assertEquals(Color.rgb(46, 48, 56), ((ColorDrawable) tile(77).findViewById(R.id.rl_status).getBackground()).getColor());
        manager.updateThemeMode("[\"#F5F8FA\"]");
        assertTrue(host.hostCalls.contains("updateThemeMode 1"));
        assertEquals(Color.WHITE, ((ColorDrawable) parent.getBackground()).getColor());
        assertEquals(Color.rgb(245, 248, 250), ((ColorDrawable) tile(42).findViewById(R.id.rl_status).getBackground()).getColor());
    }

    /** Web-view touches reach the tiles only while the page activates the video. */
    @Test
    public void activeAgoreVideo() {
        classWithStudent();
        View name = tile(42).findViewById(R.id.stu_name_text);
        manager.activeAgoreVideo("[false]");
        touchWebView(1500, 100);
        assertEquals(View.VISIBLE, name.getVisibility());
        manager.activeAgoreVideo("[true]");
        touchWebView(1500, 100);
        assertEquals(View.GONE, name.getVisibility());
    }

    void touchWebView(float x, float y) {
        host.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        host.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The own tile's picture goes to the page as a Base64 JPEG. */
    @Test
    public void faceImage() {
        classWithStudent();
        manager.getFaceImage("[]");
        assertTrue(host.sent("window.UPIME.uploadFaceImage('data:image/png;base64,/9j/"));
    }

    /** The hide button hides the column and shows the show button, and back. */
    @Test
    public void hideAndShowColumn() {
        classWithStudent();
        View scroll = parent.findViewById(R.id.scroll_view);
        View hide = parent.findViewById(R.id.hide_video_image);
        View show = parent.findViewById(R.id.show_video_image);
        assertEquals(View.VISIBLE, hide.getVisibility());
        hide.performClick();
        assertEquals(View.GONE, scroll.getVisibility());
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals(View.GONE, hide.getVisibility());
        show.performClick();
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertEquals(View.GONE, show.getVisibility());
    }

    /** The own score goes to the host, placed tiles and tiles placed later show their medals. */
    @Test
    public void updateUserScore() {
        host.user(78, "Cid", 5, "listener");
        RtcEngine engine = classWithStudent();
        manager.updateUserScore("[[[-1,3],[77,5],[78,2]]]");
        assertTrue(host.hostCalls.contains("updateUserScore 3"));
        assertEquals("5", ((TextView) tile(77).findViewById(R.id.medal_count)).getText().toString());
        engine.handler.onUserJoined(78, 0);
        assertEquals(View.VISIBLE, tile(78).findViewById(R.id.medal).getVisibility());
        assertEquals("2", ((TextView) tile(78).findViewById(R.id.medal_count)).getText().toString());
    }

    /** Mirror and camera switch from the page. */
    @Test
    public void mirrorAndCamera() {
        RtcEngine engine = classWithStudent();
        manager.toggleMirrorMode("[true]");
        assertTrue(tile(42).mSurfaceView.mirror);
        assertTrue(host.sent("javascript:window.updateMirrorMode(true)"));
        manager.switchCamera("[2]");
        assertFalse(engine.frontCamera);
        assertTrue(host.sent("\"id\":\"2\",\"isUse\":true"));
        assertEquals(0, manager.justSwitchCamera());
    }

    /** A mark lifts the tile out at the share area's size on the high stream; unmark returns it. */
    @Test
    public void markAndUnmark() {
        RtcEngine engine = classWithStudent();
        VideoView bob = tile(77);
        manager.unmarkVideo("[77]");
        assertSame(column(), bob.getParent());

        manager.markVideo("[77,1]");
        assertSame(bob, parent.getChildAt(0));
        assertEquals(1320, bob.getLayoutParams().width);
        assertEquals(990, bob.getLayoutParams().height);
        assertTrue(bob.mSurfaceView.mirror);
        assertEquals(Integer.valueOf(0), engine.remoteStreamTypes.get(77));

        manager.unmarkVideo("[77]");
        assertSame(column(), bob.getParent());
        assertFalse(bob.isOut());
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(77));
    }

    /** A mark that arrives before its tile is placed is applied when it is. */
    @Test
    public void markBeforePlaced() {
        RtcEngine engine = classWithStudent();
        manager.markVideo("[78,0]");
        host.user(78, "Cid", 5, "listener");
        engine.handler.onUserJoined(78, 0);
        assertSame(tile(78), parent.getChildAt(0));
        assertTrue(tile(78).getIsBiaozhu());
    }

    /** The host's audio and video switches reach the engine. */
    @Test
    public void hostSwitches() {
        RtcEngine engine = startAgora(42);
        manager.enableAudio(false);
        assertTrue(engine.localAudioMuted);
        manager.enableVideo(false);
        assertFalse(engine.localVideoEnabled);
        manager.disableVideo();
        assertFalse(engine.videoEnabled);
        manager.enableVideo();
        assertTrue(engine.videoEnabled);
    }

    /** A speaker's manager with the class icon tag shows the mark icon on later tiles. */
    @Test
    public void classIconTag() {
        RtcEngine engine = classWithStudent();
        manager.setEnableClassIconTag(true);
        host.user(78, "Cid", 5, "listener");
        engine.handler.onUserJoined(78, 0);
        assertEquals(View.GONE, tile(77).findViewById(R.id.shipinbiaozhu).getVisibility());
        assertEquals(View.VISIBLE, tile(78).findViewById(R.id.shipinbiaozhu).getVisibility());
    }
}
