// Stand-in for Agora's MediaIO types (io.agora.rtc:full-sdk can't run here): the buffer type and
// pixel format that the manager hands its renderers.
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        BYTE_ARRAY
    }

    public enum PixelFormat {
        I420
    }
}
