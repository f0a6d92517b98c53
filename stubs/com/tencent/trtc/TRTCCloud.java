// Stand-in for TRTC's TRTCCloud (the served LiteAVSDK_TRTC is native and lacks methods this code
// calls): one shared instance that keeps the listener and the state each call sets. enterRoom
// answers the listener's onEnterRoom; startLocalPreview puts a TextureView into the given view.
// It sends and receives no media.
package com.tencent.trtc;

import android.content.Context;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCVideoEncParam encoderParam;
    public int localViewFillMode;
    public boolean frontCamera = true;
    public TXCloudVideoView localView;
    public boolean localAudioStarted;
    public int localViewMirror;
    public boolean localAudioMuted;
    public boolean localVideoMuted;
    public TRTCCloudDef.TRTCParams params;
    public int scene;
    public boolean inRoom;
    public final Map<String, Integer> remoteStreamTypes = new HashMap<>();
    public final Map<String, TRTCCloudListener.TRTCVideoRenderListener> renderListeners = new HashMap<>();
    public final Map<String, Integer> remoteFillModes = new HashMap<>();
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encoderParam = param;
    }

    public void setLocalViewFillMode(int mode) {
        localViewFillMode = mode;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
        view.addVideoView(new TextureView(view.getContext()));
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void setLocalViewMirror(int mirrorType) {
        localViewMirror = mirrorType;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    /**
     * Fires onEnterRoom(1) at once, inside the call, whereas TRTC reports room entry later through
     * the listener; so here the room callback has already run when enterRoom returns.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.scene = scene;
        inRoom = true;
        if (listener != null) {
            listener.onEnterRoom(1);
        }
    }

    /**
     * Only clears inRoom; TRTC also reports leaving through the listener's onExitRoom, which this
     * stub's listener type lacks.
     */
    public void exitRoom() {
        inRoom = false;
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
        remoteStreamTypes.put(userId, streamType);
    }

    public int setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        renderListeners.put(userId, listener);
        return 0;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillModes.put(userId, mode);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
