/*
 * Bridges a web classroom page and a native video layer. The page calls the @JavascriptInterface
 * methods through the object registered as upimeNative_, and the class answers by evaluating
 * scripts through the host's WebViewInterface. setupAgoreSDK picks the engine, either an Agora
 * RtcEngine or the shared TRTCCloud, and most methods branch on which one is set, using int uids
 * for Agora and string user ids for TRTC. Each participant gets a VideoView tile in viewList:
 * engine callbacks create tiles, page lookups through window.getUserInfoByMediaId fill in name,
 * role and status bits, and addSurfaceView places them in the column, while screen shares and
 * marked videos go into parentView at upimeWidth by upimeHeight. Bridge calls arrive on a
 * background thread, so view work is posted with runOnUiThread, and tiles are placed only after
 * setWidthInfo has delivered the layout sizes.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the show and hide icons that initView registers.
 */
public class BriretixVideoLiveClassManager implements View.OnClickListener {
    /**
     * Static, so one TRTC instance is shared by every manager; it stays null under Agora, and
     * switchUserStatus and justSwitchCamera pick their path by checking it for null.
     */
    static TRTCCloud trtcCloud;
    static Logger logger = Logger.getLogger(BriretixVideoLiveClassManager.class);
    /**
     * Set from the optional third element of setupAgoreSDK's array; the value 2 makes the video
     * column visible and turns on the hide-icon handling in isNeedHide and addSurfaceView. Static,
     * so shared by all instances.
     */
    public static int fun_index = 1;
    /**
     * Theme code set by updateThemeMode: 1 for the page color #F5F8FA, 2 for anything else; handed
     * to every tile's changeThemeColor.
     */
    public static int color = 1;
    /**
     * Compared against element 7 of the page's __status array, the user's role.
     */
    final static String ROLE_LISTENER ="listener";


    /**
     * Bit flags inside a user's status value, tested with &: for example status 5 is mic (1) plus
     * camera (4) with draw (2) off.
     */
    public static final int STATUS_MIC = 1;
    public static final int STATUS_DRAW = 2;
    public static final int STATUS_CAMERA = 4;

    /**
     * First element of a c[...] command that dealUpimeCmd turns into a showTimer call.
     */
    public static int CMD_TIMER = 14;

    /**
     * Static, so constructing a second manager replaces the web view used by every instance.
     */
    private static WebViewInterface mWebView;

    /**
     * Receives the image path from downloadImg; it must be installed with setProcessImage before
     * the page calls downloadImg.
     */
    public interface ProcessImage{
        void processImage(String path);
    }

    public ProcessImage processImage;


    /**
     * Host-side contract: the manager calls these to run scripts in the page and to push state
     * such as status bits, theme, score, timer and dialog visibility to native UI it does not own.
     */
    public interface WebViewInterface {
        public void webViewAddJavascriptInterface(Object object, String name);

        public void webViewDestroy();

        public void webViewEvaluateJavascript(String script, ValueCallback<String> resultCallback);

        public void updateStatus(int status);

        public View getWebView();

        public void updateThemeMode(int mode);

        public void openScreenShare(boolean flag);

        public void showingDialog(boolean status);

        public void updateUserScore(int score);

        public void showTimer(int time);

        public void recvTestCmd(String cmd);

        public void pptPlaying(boolean status);
    }

    public void setEnableClassIconTag(boolean enableClassIconTag) {
        this.enableClassIconTag = enableClassIconTag;
    }

    boolean enableClassIconTag=false;


    private Activity mActivity;
    /**
     * Starts as a non-speaker phone layout; the page's upimeRole call sets isSpeaker later. Views
     * are built before the bridge object is registered, so page calls find scrollView and the
     * icons in place.
     */
    public  BriretixVideoLiveClassManager(Activity activity, WebViewInterface webViewInterface,ViewGroup parentView) {
        this.parentView = parentView;
        this.mActivity = activity;
        mWebView = webViewInterface;
        isSpeaker=false;
        isPad=false;
        initView();
        // upimeNative_ is the name the page's scripts call, as the script in getLeftBarWidth does
        // with setWidthInfo.
        mWebView.webViewAddJavascriptInterface(this, "upimeNative_");
    }
    /**
     * Same setup with isSpeaker and isPad given; isPad only decides whether initView raises the
     * web view above the video layout.
     */
    public  BriretixVideoLiveClassManager(Activity activity, WebViewInterface webViewInterface,ViewGroup parentView,boolean isSpeaker,boolean isPad) {
        this.parentView = parentView;
        this.mActivity = activity;
        mWebView = webViewInterface;
        this.isSpeaker=isSpeaker;
        this.isPad = isPad;
        initView();
        mWebView.webViewAddJavascriptInterface(this, "upimeNative_");
    }


    // On a pad the web view is brought to the front, above the video layout
    void initView() {
        //获取Fragment中的布局
        view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_briretix_live_class, null);
        // The inflated layout fills the host container; the touch listener below forwards web view
        // touches into it.
        parentView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        if(isPad){
            mWebView.getWebView().bringToFront();
        }

        viewContainer = view.findViewById(R.id.view_container);
        scrollView = view.findViewById(R.id.scroll_view);
        rl_screen_share = view.findViewById(R.id.rl_screen_share);

        hideVideoImage = view.findViewById(R.id.hide_video_image);
        showVideoImage = view.findViewById(R.id.show_video_image);
        // Both icons are raised above the scroll view and the tiles so they stay on top of the
        // column.
        showVideoImage.bringToFront();
        hideVideoImage.bringToFront();


        hideVideoImage.setOnClickListener(this);
        showVideoImage.setOnClickListener(this);

        // While dispatch is true (the default, changed by activeAgoreVideo) each touch is offered
        // to the video layout first and the web view gets it only if the layout does not consume
        // it; when false, returning false leaves it to the web view.
        mWebView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dispatch) {
                    return view.dispatchTouchEvent(event);//在onTouch中调用接管方法
                } else {
                    return false;
                }
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Lifts a tile out of the column into parentView as a centered 280 by 210 dp box and switches
     * its remote stream type to 0; resetScreenVideo reverses this with type 1. Returns at once if
     * the tile is already out, so repeated calls do not re-add it. Example: a 1440 by 900 px
     * parent with dp2px giving 560 and 420 yields margins of 440 left and 240 top.
     */
    public  void moveOut(final VideoView view){
        if(view.isOut()){
            return;
        }
        view.setIsOut(true);
        if(mRtcEngine != null){
            // Agora addresses a remote stream by the int uid stored as the view id, TRTC by the
            // tile's string uid.
            mRtcEngine.setRemoteVideoStreamType(view.getId(),0);
        }else{
            trtcCloud.setRemoteVideoStreamType(view.getS_uid(),0);
        }
        // Reuses the tile's own params object, so the new size and margins are written into it
        // before it is re-added to parentView.
        LinearLayout.LayoutParams params_ = (LinearLayout.LayoutParams)view.getLayoutParams();
        params_.width= Res.dp2px(mActivity,280);
        params_.height=Res.dp2px(mActivity,210);
        int screenWidth =parentView.getWidth();
        params_.leftMargin = (screenWidth-params_.width)/2;
        params_.topMargin = (parentView.getHeight()-params_.height)/2;
        viewContainer.removeView(view);
        parentView.addView(view,params_);
        view.reset();
    }

    /**
     * Linear scan returning the first tile whose string uid matches, or null; used on the TRTC
     * path.
     */
    private VideoView getVideoView(String id) {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getS_uid().equals(id)) {
                return viewList.get(i);
            }
        }
        return null;
    }
    /**
     * Same scan by the Android view id, which holds the Agora uid.
     */
    private VideoView getVideoView(int id) {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getId() == id) {
                return viewList.get(i);
            }
        }
        return null;
    }

    /**
     * True when some tile is a teacher that is not an assistant; addSurfaceView uses it to put an
     * assistant at index 1, after the teacher.
     */
    private boolean isTeacherOnline() {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isTeacher && !viewList.get(i).isAssistant) {
                return true;
            }
        }
        return false;
    }

    RtcEngine mRtcEngine;

    /**
     * Agora setup, run on the UI thread from setupAgoreSDK: creates the engine, configures
     * encoding, renders the local camera into a new tile, joins the channel and reports the front
     * camera as in use. Any exception is printed and setup stops at that point.
     */
    private void initVedioEngine(String appId, final int localViewUid, String channelName, String token) {
        logger.debug("initVedioEngine");

        try {
            // Only asks the page for sizes; the answer returns later through setWidthInfo, and
            // that chain places the local tile, which it looks up in viewList where this method
            // adds it further down.
            getLeftBarWidth();
            // On a repeated setup with an engine already present, the existing own tile is hidden
            // and local video disabled first.
            if (mRtcEngine != null) {
                cameraStatusChanged("[false]");
            }

            this.localViewUid = localViewUid;
            try {
                // If create throws, mRtcEngine keeps its old value; on a first run it stays null,
                // the next call throws into the outer catch and the channel is not joined.
                mRtcEngine = RtcEngine.create(mActivity, appId, mRtcEventHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mRtcEngine.enableVideo();
            mRtcEngine.setAudioProfile(2, 3);

            String parameters;
            VideoEncoderConfiguration.VideoDimensions videoDimensions;
            // Needs both isSpeaker and the role speaker, so the page must call upimeRole before
            // setupAgoreSDK for a speaker to get the 640x480 main and 320x240 low stream; everyone
            // else, assistants included, gets 480x360 and 240x180.
            if (isSpeaker && upimeRole.equals("speaker")) {
                videoDimensions = VideoEncoderConfiguration.VD_640x480;
                parameters = "{\"che.video.lowBitRateStreamParameter\":{\"width\":320,\"height\":240,\"frameRate\":15,\"bitRate\":200}}";
            } else {
                videoDimensions = VideoEncoderConfiguration.VD_480x360;
                parameters = "{\"che.video.lowBitRateStreamParameter\":{\"width\":240,\"height\":180,\"frameRate\":15,\"bitRate\":200}}";
            }


            // The main stream runs at 15 fps, the same rate the low stream is given in the
            // parameters string.
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                    videoDimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            mRtcEngine.setVideoEncoderConfiguration(configuration);
            mRtcEngine.setParameters(parameters);
            // Dual stream mode publishes both streams configured above; the stream-type calls in
            // moveOut, resetScreenVideo, setRemoteVedio and biaozhuVideo choose between them per
            // remote user.
            mRtcEngine.enableDualStreamMode(true);


            // One log file per day in the app's external logs folder, named through
            // Date2StringYMDd; getExternalFilesDir returns null when that storage is unavailable,
            // which throws into the outer catch before the join.
            mRtcEngine.setLogFile(mActivity.getExternalFilesDir("logs").getPath() + "/" + Date2StringYMDd(System.currentTimeMillis()) + ".ago.log");


            //新添加的需要动态布局
            VideoView vi = new VideoView(mActivity, this);

            // Despite its name this view renders the local camera, as I420 byte-array frames
            // without mirroring.
            AgoraTextureView remoteVideo = new AgoraTextureView(mActivity);
            remoteVideo.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            remoteVideo.setPixelFormat(MediaIO.PixelFormat.I420);
            remoteVideo.setMirror(false);

            mRtcEngine.setLocalVideoRenderer(remoteVideo);

            // Listeners start with microphone and camera off, speakers and assistants with both
            // on.
            enableAudio(isSpeaker);
            enableVideo(isSpeaker);

            vi.setId(this.localViewUid);
            vi.setSurfaceView(remoteVideo);
            viewList.add(vi);
            // The same uid is the tile's view id, which is how getVideoView(int) and the own-user
            // checks find the local tile.
            mRtcEngine.joinChannel(token, channelName, null, localViewUid);
            mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Under Agora both stops capture and mutes sending; under TRTC only mutes the local stream.
     * The engine is chosen by mRtcEngine, so the TRTC branch runs whenever Agora is absent.
     */
    public void enableAudio(boolean flag) {
        logger.debug("call enableAudio:" + flag);
        if (mRtcEngine != null) {
            mRtcEngine.enableLocalAudio(flag);
            mRtcEngine.muteLocalAudioStream(!flag);
        } else {
            trtcCloud.muteLocalAudio(!flag);

        }
    }

    /**
     * Same split as enableAudio, for the camera.
     */
    public void enableVideo(boolean flag) {
        logger.debug("call enableVideo:" + flag);

        if (mRtcEngine != null) {
            mRtcEngine.enableLocalVideo(flag);
            mRtcEngine.muteLocalVideoStream(!flag);
        } else {
            trtcCloud.muteLocalVideo(!flag);

        }
    }

    /**
     * Creates a formatter per call, so no SimpleDateFormat state is shared between threads; the
     * pattern gives year, month and day separated by dots.
     */
    public static String Date2StringYMDd(long time) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
    }

    /**
     * Left bar width in dp as last reported by the page.
     */
    int leftBarWidth_biaozhu = 0;
    /**
     * Value tencentMirror passes to setLocalViewMirror; it alternates between 1 and 2 on each
     * call.
     */
    int tencent_mirror_label = 1;

    /**
     * Called by the script from getLeftBarWidth. Widths and heights are page pixel values that
     * initLeftWidth converts as dp, while left and top were multiplied by devicePixelRatio in the
     * page and are used as physical pixels.
     */
    @JavascriptInterface
    public void setWidthInfo(final int leftBarWidth, final int statusDomWidth, final int statusDomHeight, final int left, final int top) {


        // leftBarWidth:左侧工具条宽度(dp单位)；
        //statusDomWidth：upime计算的摄像头视频的最宽宽度(在iPhone上是摄像头按钮的最左边到视频最左边的距离)(dp单位)
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLeftWidth(leftBarWidth, statusDomWidth, statusDomHeight, left, top);

            }
        });
    }

    //做响应的回调方法
    void getLeftBarWidth() {
        // A missing rec_left_bar or statusDom element reports 0, which initLeftWidth treats as no
        // left bar, a zero-size column and, for left 0, a column starting right after the share
        // area.
        mWebView.webViewEvaluateJavascript("let recLeftBar=document.getElementById('rec_left_bar');" +
                "let recLeftBarW = recLeftBar? recLeftBar.clientWidth: 0;" +
                "let statusDom=document.getElementById('statusDom');" +
                "let statusDomW = 0, statusDomH = 0," +
                "statusDomLeft = 0, statusDomTop = 0;" +
                "if(statusDom){ " +
                "statusDomW=statusDom.clientWidth;" +
                "statusDomH=statusDom.clientHeight;" +
                "let statusDomRect = statusDom.getBoundingClientRect();" +
                "statusDomLeft=statusDomRect.left;" +
                "statusDomTop=statusDomRect.top;" +
                "}" +
                "upimeNative_.setWidthInfo(recLeftBarW, statusDomW, statusDomH," +
                "statusDomLeft*window.devicePixelRatio, statusDomTop*window.devicePixelRatio);", null);
    }

    /**
     * Derives the layout from the web view's size: upimeWidth is what remains after the left bar
     * and the status column, at 4:3. Example: a 1440 by 900 px web view with dp2px of leftBar plus
     * statusDom giving 240 px yields upimeWidth 1200 and upimeHeight 900; with left 1320 the
     * column starts at 1320 and tiles are 120 by 90.
     */
    private void initLeftWidth(int leftBarWidth, int statusDomWidth, int statusDomHeight, int left, int top) {


        this.leftBarWidth_biaozhu = leftBarWidth;
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measures with unspecified specs, but the sizes used below are read from the view's
        // current layout.
        mWebView.getWebView().measure(w, h);
        int screenWidth = mWebView.getWebView().getWidth();

        int screenHeight = mWebView.getWebView().getHeight();

        upimeWidth = screenWidth - Res.dp2px(mActivity, leftBarWidth + statusDomWidth);
        // Integer math truncates: a width of 1201 gives 1201 * 3 / 4 = 900.
        upimeHeight = upimeWidth * 3 / 4;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrollView.getLayoutParams());

        scrollMarginTop = top;
        //若left是0或空时,取upimeWidth+leftBarWidth为label的左边距 若非0且存在,取left
        if (left > 0) {
            scrollMarginLeft = left;
        } else {
            // Without a positive left the column starts after the share area plus the bar, e.g.
            // 1200 + 120 = 1320 when the bar converts to 120 px.
            scrollMarginLeft = upimeWidth + Res.dp2px(mActivity, leftBarWidth);
        }

        // Dividing by 4 before multiplying truncates first: a 130 px column gives 130 / 4 = 32,
        // then 96 rather than 97.
        surfaceViewHeight = (screenWidth - scrollMarginLeft) / 4 * 3;
        surfaceViewWidth = screenWidth - scrollMarginLeft;

        // The scroll view takes the status column's size in dp, independent of the tile size
        // computed above.
        layoutParams.width = Res.dp2px(mActivity, statusDomWidth );
        layoutParams.height = Res.dp2px(mActivity, statusDomHeight);
        layoutParams.setMargins(scrollMarginLeft, scrollMarginTop, 0, 0);//left，top，right，bottom;
        scrollView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hideVideoImage.getLayoutParams());
        // The hide icon sits at the column's left edge, 20 dp above the vertical middle of the web
        // view.
        params.setMargins(scrollMarginLeft, screenHeight / 2 - Res.dp2px(mActivity, 20), 0, 0);//left，top，right，bottom;
        hideVideoImage.setLayoutParams(params);

        logger.debug(String.format("xxxxxx %d %d %d %d %d %d %d %d", screenWidth, screenHeight, leftBarWidth, statusDomWidth, scrollMarginLeft, surfaceViewWidth, upimeWidth, upimeHeight));
        // The own user is looked up only now that sizes are known, so its tile is placed at the
        // computed size.
        if (mRtcEngine != null) {
            getUserInfo(this.localViewUid);
        } else {
            getUserInfo(userId);
        }
    }

    /**
     * Asks the page who owns an Agora uid and hands the answer to getUserInfoByMediaId. The
     * callback value must be JSON object text whose __status array holds login name at 0, nickname
     * at 1, status bits at 5 and role at 7; a missing role or non-object text throws
     * JSONException, which is printed and no tile is placed. ownLoginName and currentRole are
     * overwritten with this user's values, whichever user it is.
     */
    public void getUserInfo(final int uid) {
        logger.debug("getUserInfo--"+uid+"--agora");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The uid is a number, so it goes into the script unquoted.
                mWebView.webViewEvaluateJavascript("window.getUserInfoByMediaId(" + uid + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("__status");
                            String loginName = jsonArray.opt(0).toString();
                            ownLoginName=loginName;
                            String nickName = jsonArray.opt(1).toString();
                            // optInt yields 0 when the entry is absent, meaning no bits set,
                            // whereas get(7) throws.
                            int status = jsonArray.optInt(5);
                            String role = jsonArray.get(7).toString();
                            currentRole = role;
                            getUserInfoByMediaId(uid, nickName, status, role, loginName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * TRTC twin of the method above; JSONObject.quote escapes quotes and backslashes so the string
     * id stays inside the script literal.
     */
    public void getUserInfo(final String uid) {
        Log.e("zzzzz","用户uid--"+uid);
        logger.debug("getUserInfo--"+uid+"--Tencent");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mWebView.webViewEvaluateJavascript( String.format("window.getUserInfoByMediaId(%s);",JSONObject.quote(uid))
                        , new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONObject json = new JSONObject(value);
                            JSONArray jsonArray = json.getJSONArray("__status");
                            String loginName = jsonArray.opt(0).toString();
                            ownLoginName=loginName;
                            String nickName = jsonArray.opt(1).toString();
                            int status = jsonArray.optInt(5);
                            String role = jsonArray.get(7).toString();
                            currentRole=role;
                            getUserInfoByMediaId(uid, nickName, status, role, loginName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Listeners always get a plain tile; any other role gets a teacher tile only when currentRole
     * is assistant or speaker. Example: role speaker with currentRole speaker calls addSurfaceView
     * with teacher true, which puts the tile first.
     */
    private void getUserInfoByMediaId(final int localViewUid, final String nickName, final int status, final String role, final String loginName) {
        logger.debug(String.format("getUserInfoByMediaId %d %s %d %s ", localViewUid, nickName, status, role));
        Log.e("zzzzzz",String.format("getUserInfoByMediaId %d %s %d %s ", localViewUid, nickName, status, role));
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (role.equals(ROLE_LISTENER)) {
                    addSurfaceView(nickName, false, localViewUid, status, loginName);
                } else {

                    if (currentRole.equals("assistant")) {
                        addSurfaceView(nickName, true, localViewUid, status, loginName);
                    } else if (currentRole.equals("speaker")) {
                        addSurfaceView(nickName, true, localViewUid, status, loginName);
                    } else {
                        addSurfaceView(nickName, false, localViewUid, status, loginName);
                    }
                }
            }
        });
    }

    /**
     * String-id twin for the TRTC path.
     */
    private void getUserInfoByMediaId(final String mUid, final String nickName, final int status, final String role, final String loginName) {
        logger.debug(String.format("getUserInfoByMediaId %s %s %d %s ",mUid, nickName, status, role));
        Log.e("zzzzzz",String.format("getUserInfoByMediaId %s %s %d %s ", mUid, nickName, status, role));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (role.equals(ROLE_LISTENER)) {
                    addSurfaceView(nickName, false, mUid, status, loginName);
                } else {
                    if (currentRole.equals("assistant")) {
                        addSurfaceView(nickName, true, mUid, status, loginName);
                    } else if (currentRole.equals("speaker")) {
                        addSurfaceView(nickName, true, mUid, status, loginName);
                    } else {
                        addSurfaceView(nickName, false, mUid, status, loginName);
                    }
                }
            }
        });
    }

    /**
     * Tears down whichever engine exists: Agora leaves and destroys; TRTC exits the room, drops
     * the listener, clears the static field and destroys the shared instance. The web view is
     * destroyed on the UI thread.
     */
    public void close() {
        if (mRtcEngine != null) {

            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
        if(trtcCloud != null){
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            trtcCloud = null;
            TRTCCloud.destroySharedInstance();
        }
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewDestroy();
                }
            });
        }
    }

    /**
     * Places an existing tile found by Agora uid, returning unchanged when none exists yet. The
     * own tile gets the own label and background and stores status; remote tiles show a mute
     * button only when the local user is speaker or assistant. Teachers go first, assistants after
     * an online teacher, everyone else last. Any exception is logged and leaves the tile as far as
     * it got; a tile that already has a parent makes addView throw IllegalStateException into that
     * catch.
     */
    public void addSurfaceView(String stuName, boolean teacher, int localViewId, int status, String loginName) {
        logger.debug("addSurfaceView:" + loginName);
        try{
            // Every tile uses the column size from initLeftWidth; before that call both values are
            // 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
            VideoView view = getVideoView(localViewId);
            if (view==null) {
                return;
            }
            if (localViewUid == localViewId) {
                this.status = status;
                view.setStuName(mActivity.getString(R.string.myself));
                view.setMySelfBg();
            } else {
                view.setMuteButtonShow(isSpeaker);
                view.setStuName(stuName);
            }
            view.setId(localViewId);
            view.setLoginName(loginName);

            // Shows a score stored earlier by updateUserScore, so a score that arrived before the
            // tile still appears.
            if (scoreMap.containsKey(localViewId)) {
                view.showMedalCount(scoreMap.get(localViewId));
            }

            // Example: status 5 has the camera bit, so an assistant tile stays visible; status 1
            // lacks it and the tile is hidden.
            boolean remote = (status & STATUS_CAMERA) > 0;
            if (teacher) {

                view.changeThemeColor(color);
                if (currentRole.equals("speaker")) {
                    view.setStuName(mActivity.getString(R.string.teachers));
                    view.setTeacher(true);
                    view.setTeacherBg();
                    viewContainer.addView(view, 0, params);
                } else if (currentRole.equals("assistant")) {
                    view.setStuName(mActivity.getString(R.string.assistant));
                    view.setAssistant(true);
                    view.setTeacherBg();
                    if (isTeacherOnline()) {
                        viewContainer.addView(view, 1, params);
                    } else {
                        viewContainer.addView(view, 0, params);
                    }
                    if (!remote) {
                        view.setVisibility(View.GONE);
                    }
                }

            } else {
                view.changeThemeColor(color);
                // Non-teachers are visible only with the camera bit, e.g. status 4 or 6.
                view.setVisibility((status & STATUS_CAMERA) == STATUS_CAMERA ? View.VISIBLE : View.GONE);
                viewContainer.addView(view, params);
            }

            // With fun_index 2 the hide icon appears once any tile exists.
            if (fun_index == 2 && hideVideoImage.getVisibility() == View.GONE && viewList.size() > 0) {
                hideVideoImage.setVisibility(View.VISIBLE);
            }

            // Reapplies a mark stored by markVideo when the marked user's tile is placed after the
            // mark arrived.
            if (localViewId == biaozhu_uid) {
                biaozhuVideo(view, biaozhu_mirror == 1);
            }
        }catch (Exception e){
            logger.error(e);
        }
    }

    /**
     * TRTC twin keyed by the string uid; the mark check uses s_biaozhu_uid.
     */
    public void addSurfaceView(String stuName, boolean teacher, String s_uid, int status, String loginName) {
        logger.debug("addSurfaceView:" + loginName);
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
            VideoView view = getVideoView(s_uid);

            if (view==null) {
                return;
            }
            if (userId.equals(s_uid)) {
                this.status = status;
                view.setStuName(mActivity.getString(R.string.myself));
                view.setMySelfBg();
            } else {
                view.setMuteButtonShow(isSpeaker);
                view.setStuName(stuName);
            }
            view.setS_uid(s_uid);
            view.setLoginName(loginName);

            if (scoreMap.containsKey(s_uid)) {
                view.showMedalCount(scoreMap.get(s_uid));
            }

            boolean remote = (status & STATUS_CAMERA) > 0;
            if (teacher) {

                view.changeThemeColor(color);
                if (currentRole.equals("speaker")) {
                    view.setStuName(mActivity.getString(R.string.teachers));
                    view.setTeacher(true);
                    view.setTeacherBg();
                    viewContainer.addView(view, 0, params);
                } else if (currentRole.equals("assistant")) {
                    view.setStuName(mActivity.getString(R.string.assistant));
                    view.setAssistant(true);
                    view.setTeacherBg();
                    if (isTeacherOnline()) {
                        viewContainer.addView(view, 1, params);
                    } else {
                        viewContainer.addView(view, 0, params);
                    }
                    if (!remote) {
                        view.setVisibility(View.GONE);
                    }
                }
            } else {
                view.changeThemeColor(color);
                view.setVisibility((status & STATUS_CAMERA) == STATUS_CAMERA ? View.VISIBLE : View.GONE);
                viewContainer.addView(view, params);
            }

            if (fun_index == 2 && hideVideoImage.getVisibility() == View.GONE && viewList.size() > 0) {
                hideVideoImage.setVisibility(View.VISIBLE);
            }

            if (s_uid.equals(s_biaozhu_uid)) {
                biaozhuVideo(view, biaozhu_mirror == 1);
            }
        }catch (Exception e){
            logger.error(e);
        }
    }

    /**
     * Calls moveIn on every tile that is out except a marked one, which keeps its enlarged place
     * until unmarkVideo.
     */
    public void resetAllVideo() {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isOut() && !viewList.get(i).isBiaozhu) {
                viewList.get(i).moveIn();
            }
        }
    }

    /**
     * Undoes moveOut for a tile that is out: stream type back to 1, tile returned to the column at
     * the current tile size, teachers first, then mirror and theme reapplied.
     */
    public void resetScreenVideo(final VideoView view) {
        if (!view.isOut()) {
            return;
        }
        view.setIsOut(false);
        if (mRtcEngine != null) {
            mRtcEngine.setRemoteVideoStreamType(view.getId(), 1);
        } else {
            trtcCloud.setRemoteVideoStreamType(view.getS_uid(), 1);
        }
        view.reset();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
        parentView.removeView(view);
        if (mRtcEngine != null) {
            if (view.getId() != localViewUid) {
                mRtcEngine.setRemoteVideoStreamType(view.getId(), 1);
            }
        } else if (!view.getS_uid().equals(userId)) {
            trtcCloud.setRemoteVideoStreamType(view.getS_uid(), 1);
        }
        if (view.isTeacher) {
            viewContainer.addView(view, 0, params);
        } else {
            if (scoreMap.containsKey(view.getId())) {
                view.showMedalCount(scoreMap.get(view.getId()));
            }
            viewContainer.addView(view, params);
        }
        view.setImageMirror();
        view.changeThemeColor(color);
    }

    /**
     * Keeps the hide icon in step with tile visibility, only when fun_index is 2: it goes away
     * when no tile is visible and comes back when one is and the column is showing. Example: the
     * last visible tile turning GONE hides the icon.
     */
    private void isNeedHide() {
        boolean needHide = true;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getVisibility() == View.VISIBLE) {
                needHide = false;
                break;
            }
        }
        if (fun_index != 2) {
            return;
        }
        if (needHide && viewContainer.getVisibility() == View.VISIBLE) {
            hideVideoImage.setVisibility(View.GONE);
        }
        if (!needHide && viewContainer.getVisibility() == View.VISIBLE && hideVideoImage.getVisibility() == View.GONE) {
            hideVideoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes a message from the page back into window.sendLiveClassMessage, quoted so any
     * characters stay inside the string literal.
     */
    @JavascriptInterface
    public void sendLiveClassMessage(String message) {
        mWebView.webViewEvaluateJavascript("javascript:window.sendLiveClassMessage(" + JSONObject.quote(message) + ")", null);
    }


    /**
     * Creates or reuses the tile for an Agora user, binds a texture view tagged "tag" plus uid as
     * its renderer, requests stream type 1, then looks the user up so addSurfaceView can place the
     * tile.
     */
    public void setRemoteVedio(int uid) {
        //新添加的需要动态布局
        VideoView vi = getVideoView(uid);
        AgoraTextureView view;
        if (vi == null) {
            vi = new VideoView(mActivity, this);
            view = new AgoraTextureView(mActivity);
            vi.setSurfaceView(view);
            viewList.add(vi);
        } else {
            view = vi.getSurfaceView();
        }
        view.setTag("tag" + uid);
        view.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        view.setPixelFormat(MediaIO.PixelFormat.I420);
        view.setMirror(false);
        if (mRtcEngine != null) {
            mRtcEngine.setRemoteVideoStreamType(uid, 1);
            mRtcEngine.setRemoteVideoRenderer(uid, view);
        }
        vi.setId(uid);
        getUserInfo(uid);
    }

    /**
     * For the own video, passes the current label to setLocalViewMirror and then flips it between
     * 1 and 2, so successive calls alternate. For others it flips TestRenderVideoFrame.isMirror, a
     * static flag rather than one kept per uid.
     */
    public  void tencentMirror(VideoView view) {
        logger.debug("tencentMirror--"+view.getS_uid()+"--Tencent");
        if (view.getS_uid().equals(userId)) {
            trtcCloud.setLocalViewMirror(tencent_mirror_label);
            if (tencent_mirror_label == 1) {
                tencent_mirror_label = 2;
            } else {
                tencent_mirror_label = 1;
            }
        } else {
            TestRenderVideoFrame.isMirror = !TestRenderVideoFrame.isMirror;
        }
    }

    /**
     * Whether the tile is new or reused, each call creates a new TestRenderVideoFrame and
     * TextureView inside the cloud view and registers it as the uid's custom render listener;
     * customRender keeps only the last one. startRemoteView is also given the cloud view with fill
     * mode 0 and stream type 1.
     */
    public void setRemoteVedio(String uid) {
        VideoView vi = getVideoView(uid);
        TXCloudVideoView view;
        if (vi == null) {
            vi = new VideoView(mActivity, this);
            view = new TXCloudVideoView(mActivity);
            customRender = new TestRenderVideoFrame(uid,
                    0);
            TextureView textureView = new TextureView(view.getContext());
            view.addVideoView(textureView);
            // pixel format 1, buffer type 2
            trtcCloud.setRemoteVideoRenderListener(uid, 1, 2, customRender);
            customRender.start(textureView);
            vi.setCloudVideoView(view);
            viewList.add(vi);
        } else {
            view =  vi.getCloudVideoView();
            customRender = new TestRenderVideoFrame(uid,
                    0);
            TextureView textureView = new TextureView(view.getContext());
            view.addVideoView(textureView);
            trtcCloud.setRemoteVideoRenderListener(uid, 1, 2, customRender);
            customRender.start(textureView);
        }

        view.setTag("tag" + uid);
        view.setMirror(false);
        if (trtcCloud != null) {
            trtcCloud.setRemoteViewFillMode(uid, 0);
            trtcCloud.startRemoteView(uid, view);
            trtcCloud.setRemoteVideoStreamType(uid, 1);
        }
        vi.setS_uid(uid);
        getUserInfo(uid);
    }

    /**
     * Inner array from setupAgoreSDK: index 1 selects the engine, indexes 2 to 5 carry ids and
     * credentials.
     */
    JSONArray vedioInfo;
    /**
     * -1 until setupAgoreSDK runs; 3 selects TRTC, any other value Agora.
     */
    int engineType = -1;

    /**
     * Expects an array whose element 0 is itself JSON array text and whose optional element 2 is
     * fun_index. For engine 3: userId [2], sdkAppId [5], roomId [4], userSig [3]; otherwise appId
     * [5], uid [2], channel [4], token [3]. Parsing runs on the bridge thread, engine setup on the
     * UI thread.
     */
    @JavascriptInterface
    public void setupAgoreSDK(String info) {
        Log.e("zzzzz",info);
        try {

            JSONArray jsonArray = new JSONArray(info);
            vedioInfo = new JSONArray(jsonArray.opt(0).toString());
            engineType = vedioInfo.getInt(1);
            if (jsonArray.length() >= 3) {
                fun_index = Integer.parseInt(jsonArray.opt(2).toString());
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //初始化agora
                    try {
                        if (2 == fun_index)
                            scrollView.setVisibility(View.VISIBLE);
                        if (engineType == 3) {
                            userId=vedioInfo.getString(2);
                            initTencent(mActivity, vedioInfo.getInt(5),userId,vedioInfo.getInt(4),vedioInfo.getString(3));
                        } else {
                            // The Integer cast requires element 2 to be a JSON integer on the
                            // Agora path.
                            initVedioEngine(vedioInfo.get(5).toString(), (Integer) vedioInfo.get(2), vedioInfo.get(4).toString(), vedioInfo.get(3).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Role string from upimeRole; the engine setups compare it with speaker when choosing encoder
     * sizes.
     */
    String upimeRole = "";

    /**
     * speaker and assistant set isSpeaker, so both send audio and video; listener clears it; any
     * other value leaves it as it was. Must arrive before setupAgoreSDK for the engine setup to
     * use it.
     */
    @JavascriptInterface
    public void upimeRole(String info) {

        try {
            JSONArray jsonArray = new JSONArray(info);
            upimeRole = jsonArray.getString(0);
            if (upimeRole.equals("speaker") || upimeRole.equals("assistant")) {
                isSpeaker = true;
            } else if (upimeRole.equals("listener")) {
                isSpeaker = false;
            }
        } catch (Exception e) {
            Log.e("zzz", e.toString());
        }
    }

    /**
     * Ignores the argument and rereads the own user's status from the page, then sets the own
     * tile's audio state and the local microphone from the mic bit. Example: status 4 has no mic
     * bit, so audio is disabled. The own tile must be in viewList, since the lookup result is used
     * directly.
     */
    @JavascriptInterface
    public void voiceStatusChanged(String info) {
        logger.debug("voiceStatusChanged: "+info);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mWebView.webViewEvaluateJavascript("window.getUserInfoByMediaId(" + localViewUid + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            try {

                                JSONObject json = new JSONObject(result);
                                JSONArray jsonArray = json.getJSONArray("__status");
                                status = jsonArray.optInt(5);
                                logger.debug("get status:"+status);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean enable = (status & STATUS_MIC) == STATUS_MIC;

                                        getVideoView(localViewUid).setAudioStatus(enable);
                                        enableAudio(enable);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    mWebView.webViewEvaluateJavascript(String.format("window.getUserInfoByMediaId(%s);", JSONObject.quote(userId))
                            , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {

                                JSONObject json = new JSONObject(value);
                                JSONArray jsonArray = json.getJSONArray("__status");
                                status = jsonArray.optInt(5);
                                logger.debug("get status:"+status);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean enable = (status & STATUS_MIC) == STATUS_MIC;

                                        getVideoView(userId).setAudioStatus(enable);
                                        enableAudio(enable);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * params is one-element JSON array text such as "[true]": substring(1) drops the bracket and
     * split keeps the text before "]". Any word but true, in any letter case, gives false. Shows
     * or hides the own tile, switches local video and refreshes the hide icon.
     */
    @JavascriptInterface
    public void cameraStatusChanged(final String params) {
        logger.debug("cameraStatusChanged: "+params);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean enable = Boolean.parseBoolean(params.substring(1).split("]")[0]);
                if (mRtcEngine != null) {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getId() == localViewUid) {
                            if (enable) {
                                viewList.get(i).setVisibility(View.VISIBLE);
                            } else {
                                viewList.get(i).setVisibility(View.GONE);
                            }
                            enableVideo(enable);
                        }
                    }
                } else {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getS_uid().equals(userId)) {
                            if (enable) {
                                viewList.get(i).setVisibility(View.VISIBLE);
                            } else {
                                viewList.get(i).setVisibility(View.GONE);
                            }
                            enableVideo(enable);
                        }
                    }
                }
                isNeedHide();
            }
        });

    }

    /**
     * Expects [uid, status]. Under Agora, uid -1 means the own user: status is stored and passed
     * to the host's updateStatus; the own uid also stores status and, like every other uid,
     * updates its tile. Under TRTC the own string id stores and reports status and any other id
     * updates its tile.
     */
    @JavascriptInterface
    public void switchUserStatus(String info) {
        logger.debug("switchUserStatus:"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            if (trtcCloud == null) {
                int uid = jsonArray.getInt(0);
                if (uid == -1) {
                    status = jsonArray.getInt(1);
                    mWebView.updateStatus(status);
                } else {
                    if (uid == localViewUid) {
                        status = jsonArray.getInt(1);
                    }
                    updateUserStatus(uid, jsonArray.getInt(1));
                }
            } else {
                String uid = jsonArray.getString(0);
                if (uid.equals(userId)) {
                    status = jsonArray.getInt(1);
                    mWebView.updateStatus(status);
                } else {
                    if (uid.equals(userId)) {
                        status = jsonArray.getInt(1);
                    }
                    updateUserStatus(uid, jsonArray.getInt(1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a user drops out with a reason that keeps the tile: video is marked off and the
     * tile hidden unless it is a teacher's, which stays visible without video.
     */
    private void updateUserVideoStatus(final int uid, final boolean disable) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView v = getVideoView(uid);
                if (v != null) {
                    v.setVideoStatus(!disable);
                    v.setVisibility(v.isVideoEnable || v.isTeacher ? View.VISIBLE : View.GONE);
                }
                isNeedHide();
            }
        });
    }

    private void updateUserVideoStatus(final String uid, final boolean disable) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView v = getVideoView(uid);
                if (v != null) {
                    v.setVideoStatus(!disable);
                    v.setVisibility(v.isVideoEnable || v.isTeacher ? View.VISIBLE : View.GONE);
                }
                isNeedHide();
            }
        });
    }

    /**
     * Applies status bits to a tile: status 1 means audio on and video off, so the tile hides
     * unless it is a teacher's; status 4 turns video on and shows it. A uid with no tile only
     * refreshes the hide icon.
     */
    private void updateUserStatus(final int uid, final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView v = getVideoView(uid);
                if (v != null) {

                    v.setVideoStatus((status & STATUS_CAMERA) > 0);
                    v.setAudioStatus((status & STATUS_MIC) > 0);
                    v.setVisibility(v.isVideoEnable || v.isTeacher ? View.VISIBLE : View.GONE);
                }
                isNeedHide();
            }
        });
    }

    private void updateUserStatus(final String uid, final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView v = getVideoView(uid);
                if (v != null) {

                    v.setVideoStatus((status & STATUS_CAMERA) > 0);
                    v.setAudioStatus((status & STATUS_MIC) > 0);
                    v.setVisibility(v.isVideoEnable || v.isTeacher ? View.VISIBLE : View.GONE);
                }
                isNeedHide();

            }
        });
    }


    /**
     * Agora callbacks; those touching views or the page post to the UI thread. Screen shares are
     * told apart from people only by uid, through isDesktopShare.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Only share streams are resized, once the first decoded frame reveals the source size.
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            if(!isDesktopShare(uid)){
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFullScreenShareVideoSize(uid, width, height);
                }
            });


        }

        @Override
        public void onUserOffline(final int uid, int reason) {

            logger.debug("onUserOffline:"+uid+","+reason);
            // Reasons above 1 keep the tile and mark its video off; 0 and 1 remove it, or for a
            // share clear the share area and tell the page and host that the share ended.
            if(reason>1){
                updateUserVideoStatus(uid, true);
            }else {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (isDesktopShare(uid)) {
                            rl_screen_share.removeAllViews();
                            rl_screen_share.setVisibility(View.INVISIBLE);
                            mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(false)", null);
                            mWebView.openScreenShare(false);
                            screenShareShown = false;
                        } else {
                            for (int i = 0; i < viewList.size(); i++) {
                                VideoView v = getVideoView(uid);
                                viewContainer.removeView(v);
                                parentView.removeView(v);
                                viewList.remove(v);
                            }
                            isNeedHide();
                        }


                    }
                });
            }

        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            logger.debug(uid+"-"+width+"-"+height);
            super.onVideoSizeChanged(uid, width, height, rotation);
        }

        // Guards against the microphone being on while the page says it is off: with status known
        // (above -1) and the mic bit clear, audio is forced off and the log uploaded. Example:
        // status 4 with enabled true triggers it; status 5 does not.
        @Override
        public void onMicrophoneEnabled(boolean enabled) {
            logger.debug("onMicrophoneEnabled:" + enabled + ",status:" + status);
            if (status > -1 && enabled && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onMicrophoneEnabled:" + enabled + " but status:" + status);
                enableAudio(false);
                Logger.upload();
            }
        }

        // Same guard for the own uid's mute event; events for other users are ignored.
        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            logger.debug("onUserMuteAudio:" + uid + "," + muted + ",status:" + status);
            if (uid != localViewUid)
                return;
            if (status > -1 && !muted && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onUserMuteAudio:" + muted + " but status:" + status);
                enableAudio(false);
                Logger.upload();
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            logger.debug("onUserMuteVideo:" + uid + "," + muted + ",status:" + status);
        }


        // Share uids get a MyAgoraTextureView shown in the share area; every other uid gets a tile
        // through setRemoteVedio.
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            logger.debug("onUser online:" + uid+","+elapsed);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDesktopShare(uid)) {
                        AgoraTextureView desktopview = new MyAgoraTextureView(mActivity);
                        desktopview.setTag("tag" + uid);
                        desktopview.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        desktopview.setPixelFormat(MediaIO.PixelFormat.I420);
                        desktopview.setMirror(false);
                        if (mRtcEngine != null) {
                            mRtcEngine.setRemoteVideoStreamType(uid, 1);
                            mRtcEngine.setRemoteVideoRenderer(uid, desktopview);
                        }
                        fullScreenShareVideo(desktopview);
                    } else {
                        setRemoteVedio(uid);
                    }
                }
            });
        }

        // Forwards the receive quality value to the page; values above 6 are dropped.
        @Override
        public void onNetworkQuality(int uid, int txQuality, final int rxQuality) {
            if (rxQuality > 6) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d)", rxQuality), null);
                }
            });
        }

        // Leaving the channel finishes the host activity.
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("onLeaveChannel: ");
                    mActivity.finish();
                }
            });
        }


    };

    /**
     * Forwards element 0 as a boolean to the host; unparsable input is only logged.
     */
    @JavascriptInterface
    public void pptPlaying(String info) {
        logger.debug("pptPlaying "+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            mWebView.pptPlaying(jsonArray.getBoolean(0));
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Same pattern as pptPlaying, for dialog visibility.
     */
    @JavascriptInterface
    public void showingDialog(String info) {
        logger.debug("showingDialog "+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            mWebView.showingDialog(jsonArray.getBoolean(0));
        } catch (Exception e) {
            logger.error(e);
        }
    }
    /**
     * Element 0 is a command string. For c[...] the text after the c is parsed as an array, and
     * action 14 (CMD_TIMER) sends element 2 to showTimer, so "c[14,0,60]" calls showTimer(60). For
     * t[...] the "[...]" part goes unparsed to recvTestCmd. Other commands are ignored.
     */
    @JavascriptInterface
    public void dealUpimeCmd(String info) {
        logger.debug("dealUpimeCmd:"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            String cmd_=jsonArray.getString(0);
            if (cmd_.startsWith("c[")){
                JSONArray cmd = new JSONArray(cmd_.substring(1));
                int action = cmd.getInt(0);
                if(action==CMD_TIMER){
                    mWebView.showTimer(cmd.getInt(2));
                }
            }else if(cmd_.startsWith("t[")){
                mWebView.recvTestCmd(cmd_.substring(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string #F5F8FA picks theme 1; any other value, including other letter case,
     * picks 2. The host is told on the bridge thread, while the backgrounds and tiles are
     * recolored on the UI thread.
     */
    @JavascriptInterface
    public void updateThemeMode(String info) {
        logger.debug("updateThemeMode:"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            if (jsonArray.get(0).toString().equals("#F5F8FA")) {
                color = 1;
            } else {
                color = 2;
            }
            mWebView.updateThemeMode(color);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (color == 1) {
                        parentView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        parentView.setBackgroundColor(Color.parseColor("#40424C"));
                    }

                    if (viewList.size() != 0) {
                        for (VideoView item : viewList) {
                            item.changeThemeColor(color);
                        }
                    }

                    if (color == 1) {
                        scrollView.setBackgroundColor(Color.rgb(245, 248, 250));
                    } else {
                        scrollView.setBackgroundColor(Color.rgb(46, 48, 56));
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets dispatch from element 0; the web view's touch listener reads it on each touch.
     */
    @JavascriptInterface
    public void activeAgoreVideo(String info) {
        logger.debug("activeAgoreVideo+" +info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            boolean enable = jsonArray.getBoolean(0);
            dispatch = enable;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Last Base64 image built by getFaceImage.
     */
    String s64;

    /**
     * Captures only the own tile as JPEG at quality 80. The Base64 has no line breaks, so it fits
     * inside the single-quoted JS string.
     */
    @JavascriptInterface
    public void getFaceImage(String info) {
        // The tile list, the views' bitmaps and the web view are touched on the UI thread only.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the own tile is captured: Agora matches localViewUid, TRTC matches userId;
                // with no own tile nothing is sent.
                for (VideoView item : viewList) {
                    if (mRtcEngine != null) {
                        if (localViewUid == item.getId()) {
                            s64 = bitmap2String(item.mSurfaceView.getBitmap());
                        } else {
                            continue;
                        }
                    } else {
                        if (userId.equals(item.getS_uid())) {

                            s64 = bitmap2String(item.cloudVideoView.getVideoView().getBitmap());
                        } else {
                            continue;
                        }
                    }

                    mWebView.webViewEvaluateJavascript(String.format(
                            "window.UPIME.uploadFaceImage('%s');", "data:image/png;base64," + s64), null);

                }
            }
        });
    }


    /**
     * Runs on the UI thread when called from getFaceImage, so compression and encoding happen
     * there.
     */
    private String bitmap2String(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The show icon reveals the column, the hide icon hides it.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.show_video_image) {
            hideVideo(false);
        } else if (i == R.id.hide_video_image) {
            hideVideo(true);
        }
    }

    //需要定义一个 ScrollView，在隐藏和显示的时候，切换状态
    public void hideVideo(boolean b) {
        // true hides the column, shows the show icon and hides the hide icon; false is the
        // reverse, so one icon is visible after each call.
        scrollView.setVisibility(b ? View.GONE : View.VISIBLE);
        showVideoImage.setVisibility(b ? View.VISIBLE : View.GONE);
        hideVideoImage.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Score per Agora uid; the key -1 holds the own score.
     */
    private Map<Integer, Integer> scoreMap = new HashMap<>();

    /**
     * Expects [[[id, score], ...]]. id -1 is the own user, whose score also goes to the host. Each
     * pair is stored and any tile with that view id shows it on the UI thread. Ids and scores must
     * be JSON integers; anything else throws inside the try, which stops the loop silently while
     * earlier pairs stay applied.
     */
    @JavascriptInterface
    public void updateUserScore(String info) {
        logger.debug("updateUserScore:"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            JSONArray data = (JSONArray) jsonArray.get(0);
            int len = data.length();
            if (len == 0) {
                return;
            }
            for (int i = 0; i < len; i++) {
                JSONArray arr = (JSONArray) data.get(i);
                final int id = (int) arr.get(0);
                final int score = (int) arr.get(1);
                if (id == -1) {
                    mWebView.updateUserScore(score);
                }
                scoreMap.put(id, score);
                for (final VideoView videoView : viewList) {
                    if (videoView.getId() == id) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showMedalCount(score);
                            }

                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    RelativeLayout view;
    ViewGroup parentView;

    ScrollView scrollView;
    LinearLayout viewContainer;
    private RelativeLayout rl_screen_share;
    ImageView showVideoImage;
    ImageView hideVideoImage;
    int surfaceViewHeight;
    int surfaceViewWidth;
    /**
     * All tiles, own and remote, in creation order; every lookup scans it linearly.
     */
    ArrayList<VideoView> viewList = new ArrayList<>();


    /**
     * Own Agora uid, set by initVedioEngine.
     */
    int localViewUid;

    String ownLoginName ="";

    /**
     * Read by the web view touch listener; true forwards touches to the video layout.
     */
    boolean dispatch = true;
    /**
     * Role of the user last looked up through getUserInfo; addSurfaceView reads it to decide
     * teacher or assistant placement.
     */
    private String currentRole="";


    boolean isSpeaker=false;
    boolean isPad=false;

    /**
     * Own status bits; -1 until known, which the microphone guards treat as unknown and skip.
     */
    int status = -1;
    /**
     * Own TRTC id, replaced by setupAgoreSDK before initTencent runs.
     */
    String userId = "333";

    /**
     * Shrinks one side of the share view so the source's aspect ratio fits the current box.
     * Example: a 1200 by 900 box (1.33) and a 1920 by 1080 source (1.78) is wider, so height
     * becomes 1200 / 1.78 = 675; a 1080 by 1440 source (0.75) keeps height 900 and width becomes
     * 675. The view tagged "tag" plus uid must exist in the share area.
     */
    private void updateFullScreenShareVideoSize(int uid, int width, int height) {

        AgoraTextureView videoView = rl_screen_share.findViewWithTag("tag" + uid);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        float videoAspectRatio = width * 1.0f / height;// 视频宽高比
        float desktopShareAspectRatio = params.width * 1.0f / params.height;// 要展示的窗口宽高比
        if (videoAspectRatio > desktopShareAspectRatio) {// 调整窗口的高度
            params.height = (int) (1.0f / videoAspectRatio * params.width);
        } else {// 或者调整窗口的宽度
            params.width = (int) (1.0f * params.height * videoAspectRatio);
        }

        videoView.setLayoutParams(params);



    }
    /**
     * Share-area size from initLeftWidth, also used for marked videos.
     */
    int upimeWidth;
    int upimeHeight;

    /**
     * The share area takes upimeWidth x upimeHeight and ends where the video column starts. With
     * the numbers from initLeftWidth, leftMargin = 1440 - 1320 = 120, the width of the left bar.
     * screenShareShown records that a share is on screen.
     */
    private void fullScreenShareVideo(AgoraTextureView agoraTextureView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(upimeWidth,upimeHeight);

        // Centered inside the share container, which is resized to the same box below.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        rl_screen_share.setVisibility(View.VISIBLE);
        rl_screen_share.addView(agoraTextureView, params);


        RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) rl_screen_share.getLayoutParams();
        ls.width = upimeWidth;
        ls.height = upimeHeight;

        ls.leftMargin = scrollMarginLeft-ls.width;

        rl_screen_share.setLayoutParams(ls);

        mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(true)", null);
        mWebView.openScreenShare(true);
        screenShareShown = true;
    }
    /**
     * Left edge of the video column in px; the share area and a marked video end here.
     */
    int scrollMarginLeft;
    int scrollMarginTop;


    /**
     * Agora only; under TRTC this and disableVideo do nothing.
     */
    public void enableVideo() {
        if (mRtcEngine != null) {
            mRtcEngine.enableVideo();
        }
    }

    public void disableVideo() {
        if (mRtcEngine != null) {
            mRtcEngine.disableVideo();
        }

    }

    /**
     * Reports the own tile's mirror flag to the page; the own tile must be in viewList.
     */
    private void updateMirrorMode() {
        if (mRtcEngine != null) {
            mWebView.webViewEvaluateJavascript("javascript:window.updateMirrorMode(" + getVideoView(localViewUid).getMirror() + ")", null);
        } else {
            mWebView.webViewEvaluateJavascript("javascript:window.updateMirrorMode(" + getVideoView(userId).getMirror() + ")", null);
        }
    }

    /**
     * Sets the own tile's mirror from element 0 on the UI thread, then reports it back to the
     * page.
     */
    @JavascriptInterface
    public void toggleMirrorMode(String info) {
        logger.debug("toggleMirrorMode:"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            final boolean mirror = jsonArray.getBoolean(0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     if (mRtcEngine != null) {
                        getVideoView(localViewUid).setIsMirror(mirror);
                    } else {
                        getVideoView(userId).setIsMirror(mirror);
                    }
                    updateMirrorMode();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id is the camera the page asks for, matching the ids in cameraStatus: 1 front, 2 back. Under
     * Agora the page gets the new flags only when switchCamera returns 0; TRTC reports without
     * checking a result. Other ids still switch but report nothing.
     */
    @JavascriptInterface
    public void switchCamera(String info) {
        logger.debug("switchCamera"+info);
        try {
            JSONArray jsonArray = new JSONArray(info);
            int id = jsonArray.getInt(0);
            if (mRtcEngine != null) {
                if (mRtcEngine.switchCamera() == 0) {
                    if (id == 1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
                            }
                        });
                    } else if (id == 2) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(false, true) + ")", null);
                            }
                        });
                    }
                }
            } else {
                trtcCloud.switchCamera();
                if (id == 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
                        }
                    });
                } else if (id == 2) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(false, true) + ")", null);
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Agora returns the SDK's result code while TRTC returns the new camera_index of 1 or 2, so
     * the return value's meaning depends on the engine.
     */
    public int justSwitchCamera(){
        if(trtcCloud == null){
            return mRtcEngine.switchCamera();
        }else{
            return  switchCamera();
        }
    }

    /**
     * Toggles camera_index between 1 and 2 after switching and returns the new value; starting
     * from 1 the first call returns 2.
     */
    public int switchCamera() {
            trtcCloud.switchCamera();
        if(camera_index==1){
            camera_index = 2;
        }else{
            camera_index = 1;
        }
        return camera_index;

    }

    private int camera_index=1;

    /**
     * Builds the two-entry array window.gotCameras receives: front with id "1" and back with id
     * "2", each with its isUse flag. A JSONException leaves the array holding what was added so
     * far.
     */
    private JSONArray cameraStatus(final boolean front, final boolean back) {
        JSONArray jsonArray = new JSONArray();
        try {


            JSONObject frontCamera = new JSONObject();
            frontCamera.put("name", mActivity.getResources().getString(R.string.front_camera));
            frontCamera.put("id", "1");
            frontCamera.put("isUse", front);

            JSONObject backCamera = new JSONObject();
            backCamera.put("name", mActivity.getResources().getString(R.string.back_camera));
            backCamera.put("id", "2");
            backCamera.put("isUse", back);

            jsonArray.put(0, frontCamera);
            jsonArray.put(1, backCamera);


        } catch (JSONException e) {
            e.toString();
        }
        return jsonArray;
    }

    /**
     * Expects [uid, mirror], where mirror 1 means mirrored. The uid is stored even when no tile
     * exists yet, so addSurfaceView can mark the tile when it is placed.
     */
    @JavascriptInterface
    public void markVideo(String info) {
        logger.debug("视频标注--"+info);
        try {
            JSONArray data = new JSONArray(info);

            if (mRtcEngine !=null) {
                biaozhu_uid = Integer.parseInt(data.get(0).toString());
                biaozhu_mirror = Integer.parseInt(data.get(1).toString());

                final VideoView view = getVideoView(biaozhu_uid);


                if(view==null){
                    logger.debug("cannot find video view");
                    return;
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        biaozhuVideo(view, biaozhu_mirror == 1);
                    }
                });
            } else {
                s_biaozhu_uid = data.get(0).toString();
                biaozhu_mirror = Integer.parseInt(data.get(1).toString());
                final VideoView view = getVideoView(s_biaozhu_uid);
                if(view==null){
                    logger.debug("cannot find video view");
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        biaozhuVideo(view, biaozhu_mirror == 1);
                    }
                });
            }
        } catch (Exception e) {
           logger.error(e);
        }

    }


    /**
     * Marked Agora uid, -1 until markVideo sets one; the string below serves TRTC, and
     * biaozhu_mirror 1 means mirrored.
     */
    int biaozhu_uid = -1;
    int biaozhu_mirror = 0;
    String s_biaozhu_uid = "";
    /**
     * Restores only a tile that is currently marked: flag cleared, moveIn, stream type back to 1.
     */
    @JavascriptInterface
    public void unmarkVideo(String info) {
        logger.debug("关闭视频标注--"+info);
        try {
            JSONArray array = new JSONArray(info);
            if (mRtcEngine!=null) {
                final int uid = Integer.parseInt(array.get(0).toString());

                final VideoView view = getVideoView(uid);
                if(view==null){
                    logger.debug("cannot find video view");
                    return;
                }
                if (!view.getIsBiaozhu()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setIsBiaozhu(false);

                        view.moveIn();
                        mRtcEngine.setRemoteVideoStreamType(uid, 1);
                    }
                });

            } else {
                final String uid = array.get(0).toString();
                final VideoView view = getVideoView(uid);
                if(view==null){
                    logger.debug("cannot find video view");
                    return;
                }
                if (!view.getIsBiaozhu()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setIsBiaozhu(false);
                        view.moveIn();//退出标注全屏的放回去
                        trtcCloud.setRemoteVideoStreamType(uid, 1);
                    }
                });
            }
        } catch (Exception e) {
           e.toString();
        }

    }

    /**
     * Mirror is applied and reported on every call, even for an already marked tile, which then
     * returns. Otherwise the tile is pulled back in, removed from the column, switched to stream
     * type 0 and added to parentView at index 0, so it is drawn beneath the other children, at the
     * share area's size and position.
     */
    private void biaozhuVideo(VideoView item, boolean mirror) {
        item.setIsMirror(mirror);

        updateMirrorMode();

        if(item.isBiaozhu){
            return;
        }

        item.moveIn();//把之前的放回去
        viewContainer.removeView(item);
        if (mRtcEngine !=null) {
            mRtcEngine.setRemoteVideoStreamType(item.getId(), 0);
        }else{
            trtcCloud.setRemoteVideoStreamType(item.getS_uid(), 0);
        }
        //在重新添加的时候，要把标注放大，所以设置标注的layoutparm
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(upimeWidth,upimeHeight);
        params.leftMargin = scrollMarginLeft-params.width;
        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        parentView.addView(item,0, params);
        item.setIsBiaozhu(true);

    }


    /**
     * Passes element 0 as a path to the ProcessImage callback; without one set, the call fails
     * inside the try and is only logged.
     */
    @JavascriptInterface
    public void downloadImg(String info) {
        try {
            JSONArray jsonArray = new JSONArray(info);
            String path = jsonArray.get(0).toString();
            Log.e("xxxx","--"+path);
            processImage.processImage(path);
        } catch (Exception e) {
            Log.e("xxx",e.toString());

        }
    }

    public void setProcessImage(ProcessImage processImage) {
        this.processImage = processImage;
    }

    /**
     * True from fullScreenShareVideo until the share's user leaves in onUserOffline.
     */
    boolean screenShareShown = false;

    /**
     * Lets the host hide (true) or reshow (false) the share area, only while a share is on screen.
     */
    public void set_rl_screen_share_visible(boolean flag) {
        if(!screenShareShown){
            return;
        }
        if(flag){
            rl_screen_share.setVisibility(View.GONE);
        }else{
            rl_screen_share.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Renderer created by the latest setRemoteVedio(String) call.
     */
    TestRenderVideoFrame customRender;
    TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Fills TRTCParams and enters with scene 0; the result arrives in ListenerImp.onEnterRoom.
     */
    private void enterRoom(int sdkAppId, String userId, String userSig, int roomId)
    {
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = userId;
        trtcParams.userSig = userSig;
        trtcParams.roomId = roomId;
        trtcCloud.enterRoom(trtcParams, 0);
    }


    ListenerImp imp;
    /**
     * TRTC counterpart of initVedioEngine: shared instance and listener, encoder params by role,
     * local preview in a new tile keyed by userId, local audio, then enterRoom and the camera
     * report. Encoder choice reads isSpeaker and upimeRole, so upimeRole must run first. If the
     * first block fails before the instance is obtained, trtcCloud stays null and the second block
     * throws into its own catch.
     */
    private void initTencent(Activity activity, int sdkAppId, String userId, int roomId, String userSig) {
        imp =new ListenerImp(activity);
        logger.debug("initTencent");
        try {
              trtcCloud = TRTCCloud.sharedInstance(activity);
            trtcCloud.setListener(imp);
            TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
            if (isSpeaker && upimeRole.equals("speaker")) {
                param.videoFps=15;
                param.videoResolution = 56;
                param.videoBitrate = 200;
            } else {
                param.videoFps=15;
                param.videoResolution = 52;
                param.videoBitrate = 200;
            }
            trtcCloud.setVideoEncoderParam(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getLeftBarWidth();
            if (trtcCloud != null) {
                // Called on the UI thread here, runOnUiThread runs it at once, before the own tile
                // is added below, so it finds only a tile left from an earlier setup.
                cameraStatusChanged("[false]");
            }
            //新添加的需要动态布局

            VideoView vi = new VideoView(mActivity, this);

            TXCloudVideoView cloudVideoView = new TXCloudVideoView(mActivity);
            cloudVideoView.setMirror(false);

            trtcCloud.setLocalViewFillMode(0);
            // Preview starts with true as its first argument, matching the front camera reported
            // as in use at the end; the local mirror starts at 2.
            trtcCloud.startLocalPreview(true, cloudVideoView);
            trtcCloud.startLocalAudio();
            trtcCloud.setLocalViewMirror(2);

            enableAudio(isSpeaker);
            enableVideo(isSpeaker);
            vi.setS_uid(userId);
            vi.setCloudVideoView(cloudVideoView);
            viewList.add(vi);
            enterRoom(sdkAppId,  userId,  userSig,  roomId);

            mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * TRTC callbacks; the activity is held weakly, and several callbacks skip their work once it
     * is gone.
     */
    class ListenerImp extends TRTCCloudListener {

        private WeakReference<Activity> mContext;

        public ListenerImp(Activity activity)
        {
            mContext = new WeakReference<Activity>(activity);
        }

        @Override
        public void onError(int errCode, final String errMsg, Bundle extraInfo) {
            logger.debug("onError--"+errCode+"--"+errMsg);
            Activity activity = mContext.get();
            if (activity != null) {
                Log.e("zzzzz","onError: "+errMsg + "[" + errCode + "]" );
            }
        }

        @Override
        public void onEnterRoom(long result) {
            logger.debug("onEnterRoom");
            Activity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "加入房间成功", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Only available true builds a tile, and this callback calls setRemoteVedio directly
         * rather than posting it.
         */
        @Override
        public void onUserVideoAvailable( String userId,  boolean available) {
            Log.e("zzzzz","拉取远端流");
            logger.debug("onUserVideoAvailable");
            Activity activity = mContext.get();
            if (activity != null) {
                if (available) {
                    setRemoteVedio(userId);
                }
            }
        }
        @Override
        public void onFirstVideoFrame(final String userId, int width, int height, final int streamType) {
            super.onFirstVideoFrame(userId, width, height, streamType);
        }

        /**
         * Also calls setRemoteVedio, so renderers for a user can be set up from both this and
         * onUserVideoAvailable; the tile itself is reused by uid.
         */
        @Override
        public void onRemoteUserEnterRoom(final String userId) {
            super.onRemoteUserEnterRoom(userId);
            logger.debug("onRemoteUserEnterRoom:"+userId);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRemoteVedio(userId);
                }
            });
        }

        /**
         * Reasons above 2 only mark the user's video off; other reasons remove the tile.
         */
        @Override
        public void onRemoteUserLeaveRoom(final String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            logger.debug("onRemoteUserLeaveRoom:"+ userId+","+reason);
            if(reason>2){
                updateUserVideoStatus(userId, true);
            }else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < viewList.size(); i++) {
                            VideoView v = getVideoView(userId);
                            viewContainer.removeView(v);
                            parentView.removeView(v);
                            viewList.remove(v);


                        }
                        isNeedHide();

                    }
                });
            }
        }

        @Override
        public void onMicDidReady() {
            super.onMicDidReady();

        }



        /**
         * Forwards the local quality value to the page; values above 6 are dropped.
         */
        @Override
        public void onNetworkQuality(final TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
            if(trtcQuality.quality>6){
                return;
            }
            mContext.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d)", trtcQuality.quality), null);
                }
            });
        }


        /**
         * Same microphone guard as the Agora handler, for the own userId only.
         */
        @Override
        public void onUserAudioAvailable( String userId,  boolean available) {
            super.onUserAudioAvailable(userId, available);
            logger.debug("onUserMuteAudio:" + userId + "," + available + ",status:" + status);
            if (!userId.equals(BriretixVideoLiveClassManager.this.userId))
                return;
            if (status > -1 && available && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onUserMuteAudio:" + available + " but status:" + status);
                enableAudio(false);
                Logger.upload();

            }
        }

    
    }


    /**
     * Any Agora uid of 10 or less, including 0 and negatives, is treated as a screen share.
     */
    private boolean isDesktopShare(int uid) {
        return uid <= 10;
    }


    /**
     * Asks the page to switch a user's flag; 1 and 4 equal STATUS_MIC and STATUS_CAMERA, and the
     * third argument is the inverse of enable, so muteAudio(7, false) runs switchUserStatus(7, 1,
     * true).
     */
    public void muteAudio(int uid, boolean enable) {
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus("+uid+", 1, "+!enable+") ",  null);
    }

    public void muteAudio(String uid, boolean enable) {
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( "+JSONObject.quote(uid)+", 1, "+!enable+") ",  null);
    }
    public void muteVideo(int uid, boolean enable) {
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus("+uid+", 4, "+!enable+") ",  null);
    }
    public void muteVideo(String uid, boolean enable) {
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( "+JSONObject.quote(uid)+", 4, "+!enable+") ",  null);
    }
    /**
     * Asks the page to mark a user's video; the string version sends mirror as a quoted 'true' or
     * 'false', the int version as a bare boolean.
     */
    public void biaozhu(int uid, boolean mirror) {
        mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%d, %s)",uid,mirror),  null);
    }
    public void biaozhu(String uid, boolean mirror) {
        mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%s, '%s')",JSONObject.quote(uid),mirror),  null);
    }


}
