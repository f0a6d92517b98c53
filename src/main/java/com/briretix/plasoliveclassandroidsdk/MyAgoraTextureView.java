package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;

import io.agora.rtc.mediaio.AgoraTextureView;

/**
 * The view a screen share is rendered on, in the share area.
 */
public class MyAgoraTextureView extends AgoraTextureView {
    public MyAgoraTextureView(Context context) {
        super(context);
    }
}
