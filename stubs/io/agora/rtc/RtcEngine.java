// Stand-in for Agora's RtcEngine: the served SDK (io.agora.rtc:full-sdk) keeps its engine in
// Android-native libraries that can't run here. One shared engine keeps the event handler it is
// given and the state each call sets; it sends and receives no media.
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class RtcEngine {
    private static RtcEngine engine;

    public IRtcEngineEventHandler handler;
    public String appId;
    public boolean videoEnabled;
    public int audioProfile;
    public int audioScenario;
    public VideoEncoderConfiguration encoderConfiguration;
    public String parameters;
    public boolean dualStream;
    public String logFile;
    public AgoraTextureView localRenderer;
    public final Map<Integer, AgoraTextureView> remoteRenderers = new HashMap<>();
    public final Map<Integer, Integer> remoteStreamTypes = new HashMap<>();
    public boolean localAudioEnabled = true;
    public boolean localAudioMuted;
    public boolean localVideoEnabled = true;
    public boolean localVideoMuted;
    public String token;
    public String channelName;
    public int uid;
    public boolean joined;
    public boolean frontCamera = true;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (engine == null) {
            engine = new RtcEngine();
            engine.appId = appId;
            engine.handler = handler;
        }
        return engine;
    }

    public static synchronized void destroy() {
        engine = null;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int setParameters(String parameters) {
        this.parameters = parameters;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setLocalVideoRenderer(AgoraTextureView renderer) {
        localRenderer = renderer;
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, AgoraTextureView renderer) {
        remoteRenderers.put(uid, renderer);
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    /**
     * Only records the arguments and returns 0; Agora's engine also connects and later reports
     * onJoinChannelSuccess or an error through the handler, which this stub never does.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        this.token = token;
        this.channelName = channelName;
        this.uid = uid;
        joined = true;
        return 0;
    }

    /**
     * As the engine does, the handler hears onLeaveChannel.
     */
    public int leaveChannel() {
        // The handler hears onLeaveChannel synchronously, before leaveChannel returns, whereas
        // Agora reports it later from its own thread.
        joined = false;
        if (handler != null) {
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }
}
