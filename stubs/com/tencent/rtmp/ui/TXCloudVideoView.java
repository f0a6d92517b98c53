// Stand-in for TRTC's TXCloudVideoView (the served LiteAVSDK_TRTC is native and lacks methods this
// code calls): a FrameLayout that holds the TextureView video is shown on.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private TextureView videoView;
    public boolean mirror;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void addVideoView(TextureView view) {
        if (videoView != null) {
            removeView(videoView);
        }
        videoView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getVideoView() {
        return videoView;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
