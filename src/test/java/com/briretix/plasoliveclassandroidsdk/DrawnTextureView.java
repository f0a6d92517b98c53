package com.briretix.plasoliveclassandroidsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

/**
 * The device's part for TextureViews: a surface that keeps what is drawn on it, as a screen would
 * show it, and hands it back as the view's picture.
 */
@Implements(TextureView.class)
public class DrawnTextureView extends ShadowTextureView {
    @RealObject
    TextureView view;
    Bitmap surface;

    Bitmap surface() {
        if (surface == null) {
            surface = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }
        return surface;
    }

    @Implementation
    protected Canvas lockCanvas() {
        return new Canvas(surface());
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
    }

    @Implementation
    protected Bitmap getBitmap() {
        return surface();
    }
}
