package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.agora.rtc.RtcEngine;

import org.junit.Test;

public class AgoraEngineTest extends LiveClassTestBase {
    /** J2: setup on Agora creates the engine, joins with the uid, makes the own tile, tells the page. */
    @Test
    public void setupJoinsChannel() {
        RtcEngine engine = startAgora(42);

        assertNotNull(engine);
        assertTrue(engine.joined);
        assertEquals(42, engine.uid);
        assertEquals("room", engine.channelName);
        assertEquals("token", engine.token);
        assertTrue(engine.dualStream);
        assertSame(tile(42).mSurfaceView, engine.localRenderer);
        assertTrue(host.sent("window.gotCameras([{\"name\":\"Front camera\",\"id\":\"1\",\"isUse\":true}"));
    }
}
