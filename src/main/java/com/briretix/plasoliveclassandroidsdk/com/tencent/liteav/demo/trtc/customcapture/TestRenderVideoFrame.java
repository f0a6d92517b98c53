package com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Renders one TRTC remote user. TRTC hands it each frame as an I420 byte array (pixel format 1,
 * buffer type 2), and it draws the frame onto the TextureView given to start, scaled to the view
 * and flipped horizontally while the shared isMirror is set.
 */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
    public static boolean isMirror = false;

    private final String userId;
    private final int streamType;
    private TextureView textureView;

    public TestRenderVideoFrame(String userId, int streamType) {
        this.userId = userId;
        this.streamType = streamType;
    }

    public void start(TextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        TextureView view = textureView;
        // Until the view has its surface there is nothing to draw on.
        Canvas canvas = view == null ? null : view.lockCanvas();
        if (canvas == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(view.getWidth() / (float) frame.width, view.getHeight() / (float) frame.height);
        if (isMirror) {
            matrix.postScale(-1, 1, view.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(i420ToBitmap(frame.data, frame.width, frame.height), matrix, null);
        view.unlockCanvasAndPost(canvas);
    }

    /**
     * The Y plane holds one byte a pixel; the U and V planes that follow hold one byte for each
     * 2x2 block. BT.601 turns each pixel to RGB.
     */
    private static Bitmap i420ToBitmap(byte[] data, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int uStart = width * height;
        int vStart = uStart + chromaWidth * ((height + 1) / 2);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int chroma = (y / 2) * chromaWidth + x / 2;
                float luma = data[y * width + x] & 0xff;
                float u = (data[uStart + chroma] & 0xff) - 128;
                float v = (data[vStart + chroma] & 0xff) - 128;
                argb[y * width + x] = 0xff000000
                        | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8
                        | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
