/*
 * Taps, drags and pinches a remote student's tile in the Agora path. It checks the tile's icons
 * and flags, the scripts sent to the page, and the stream type kept by the RtcEngine stub. student
 * must run first: it makes the class through LiveClassTestBase and looks up the tile of uid 77,
 * which the helpers read. pinch builds multi-touch events by hand because the simple form of
 * MotionEvent.obtain makes only one pointer.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import io.agora.rtc.RtcEngine;

import org.junit.Test;

public class VideoViewTest extends LiveClassTestBase {
    RtcEngine engine;
    VideoView bob;

    /** The manager's tile of student 77. */
    void student() {
        engine = classWithStudent();
        bob = tile(77);
    }

    ImageView icon(int id) {
        return bob.findViewById(id);
    }

    boolean shows(int iconId, int drawable) {
        // Constant states are compared because each getDrawable call returns a new Drawable.
        return icon(iconId).getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    /** A speaker turns a user's mic and camera off and on; a listener only off. */
    @Test
    public void micAndCameraIcons() {
        student();
        tap(icon(R.id.voice_enable));
        assertFalse(bob.isAudioEnable);
        assertTrue(shows(R.id.voice_enable, R.drawable.voice_off_full_screen));
        // Mic changes go out with 1, and with true for off and false for on.
        assertTrue(host.sent("switchUserStatus(77, 1, true)"));
        tap(icon(R.id.voice_enable));
        assertTrue(bob.isAudioEnable);
        assertTrue(host.sent("switchUserStatus(77, 1, false)"));

        manager.upimeRole("[\"listener\"]");
        tap(icon(R.id.video_enable));
        assertFalse(bob.isVideoEnable);
        assertTrue(shows(R.id.video_enable, R.drawable.camera_off));
        // Camera changes go out with 4; a listener's second tap leaves the camera off.
        assertTrue(host.sent("switchUserStatus(77, 4, true)"));
        tap(icon(R.id.video_enable));
        assertFalse(bob.isVideoEnable);
    }

    /** Full screen lifts the tile out centred at 280x210 dp on the high stream, and back. */
    @Test
    public void fullScreenIcon() {
        student();
        tap(icon(R.id.full_screen_image));
        assertSame(parent, bob.getParent());
        // Out of the column the tile gets 280x210 and the high stream, type 0; in the column it
        // has 500x375 and type 1.
        assertEquals(280, bob.getLayoutParams().width);
        assertEquals(210, bob.getLayoutParams().height);
        layout();
        // Centring at 820, 435 puts the parent at 1920x1080 (820 × 2 + 280 and 435 × 2 + 210).
        assertEquals(820, bob.getLeft());
        assertEquals(435, bob.getTop());
        assertEquals(Integer.valueOf(0), engine.remoteStreamTypes.get(77));
        assertTrue(shows(R.id.full_screen_image, R.drawable.reset_screen));

        tap(icon(R.id.full_screen_image));
        assertSame(parent.findViewById(R.id.view_container), bob.getParent());
        assertEquals(500, bob.getLayoutParams().width);
        assertEquals(375, bob.getLayoutParams().height);
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(77));
        assertTrue(shows(R.id.full_screen_image, R.drawable.full_screen));
    }

    /** The mirror icon flips the video and turns green, and back; the mark icon asks the page. */
    @Test
    public void mirrorAndMarkIcons() {
        manager.setEnableClassIconTag(true);
        student();
        tap(icon(R.id.image_mirror));
        assertTrue(bob.mSurfaceView.mirror);
        assertTrue(shows(R.id.image_mirror, R.drawable.mirror_green));
        tap(icon(R.id.shipinbiaozhu));
        assertTrue(host.sent("UPIME.markVideo(77, true)"));
        tap(icon(R.id.image_mirror));
        assertFalse(bob.mSurfaceView.mirror);
        assertTrue(shows(R.id.image_mirror, R.drawable.mirror_gray));
    }

    /** A tap on the body swaps the name for the controls, and back. */
    @Test
    public void bodyTapSwapsNameAndControls() {
        student();
        View name = bob.findViewById(R.id.stu_name_text);
        tap(bob);
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.rl_status).getVisibility());
        assertEquals(View.VISIBLE, icon(R.id.image_mirror).getVisibility());
        tap(bob);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.rl_status).getVisibility());
    }

    /** A tile that is out follows a drag and a 4:3 pinch, which end in no tap; in the column it stays. */
    @Test
    public void dragAndPinch() {
        student();
        drag();
        assertEquals(0f, bob.getTranslationX(), 0);

        tap(icon(R.id.full_screen_image));
        drag();
        // The move from (100, 100) to (150, 130) shifts the tile by 50 and 30.
        assertEquals(50f, bob.getTranslationX(), 0);
        assertEquals(30f, bob.getTranslationY(), 0);
        View name = bob.findViewById(R.id.stu_name_text);
        // The up ends the drag; since a tap would hide the name, a visible name shows that no tap
        // was taken.
        bob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 130, 0));
        assertEquals(View.VISIBLE, name.getVisibility());

        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 0));
        // Pointer index 1 is shifted into the action so that the second finger is the one going
        // down.
        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 100));
        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 130));
        // The spread grew from 100 to 130 px and the tile follows to 320x240, still 4:3; back at
        // 100 px it returns to 280x210.
        assertEquals(320, bob.getLayoutParams().width);
        assertEquals(240, bob.getLayoutParams().height);
        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 100));
        assertEquals(280, bob.getLayoutParams().width);
        assertEquals(210, bob.getLayoutParams().height);
        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 100));
        bob.dispatchTouchEvent(pinch(MotionEvent.ACTION_UP, 1, 0));
        // Lifting both fingers is not taken as a tap either.
        assertEquals(View.VISIBLE, name.getVisibility());
    }

    void drag() {
        // No up is sent, so each caller ends the gesture its own way.
        bob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        bob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 130, 0));
    }

    /** Fingers at (50, 50) and, with two pointers, `spread` px to its right. */
    static MotionEvent pinch(int action, int pointers, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger i sits at x = 50 + i × spread, so a spread of 100 puts the second finger at
            // (150, 50).
            coords[i].x = 50 + i * spread;
            coords[i].y = 50;
        }
        // The long form takes the pointer count, properties and coordinates, then meta state,
        // button state, x and y precision of 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
