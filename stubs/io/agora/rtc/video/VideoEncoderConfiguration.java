// Stand-in for Agora's VideoEncoderConfiguration (io.agora.rtc:full-sdk can't run here): the
// dimensions, frame rate, bitrate and orientation mode that the manager sets.
package io.agora.rtc.video;

/**
 * Keeps the dimensions, frame rate, bitrate and orientation mode it is given; each enum here has
 * one constant, whereas Agora's SDK defines several.
 */
public class VideoEncoderConfiguration {
    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final VideoDimensions VD_640x480 = new VideoDimensions(640, 480);
    public static final VideoDimensions VD_480x360 = new VideoDimensions(480, 360);

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE
    }

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
