// Stand-in for Agora's AgoraTextureView (io.agora.rtc:full-sdk can't run here): a TextureView
// that keeps the buffer type, pixel format and mirror setting it is given. No engine renders on it.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.view.TextureView;

public class AgoraTextureView extends TextureView {
    public MediaIO.BufferType bufferType;
    public MediaIO.PixelFormat pixelFormat;
    public boolean mirror;

    public AgoraTextureView(Context context) {
        super(context);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
