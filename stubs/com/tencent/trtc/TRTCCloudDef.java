// Stand-in for TRTC's TRTCCloudDef (the served LiteAVSDK_TRTC is native and lacks methods this code
// calls): the parameter, quality and video frame types that the manager and its renderer use.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    /**
     * One decoded frame; with pixel format 1 (I420) and buffer type 2 (byte array), data holds the
     * Y plane, then U, then V.
     */
    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public byte[] data;
        public int width;
        public int height;
    }
}
