/*
 * A tile that shows one participant's video, in either a texture view or a cloud video view placed
 * in surfaceContainer, with icons for audio, video, mirroring, full screen and shipinbiaozhu.
 * After construction, setSurfaceView or setCloudVideoView must be called. That call wires the
 * touch listener that drives all input, and later code tests mSurfaceView for null to choose which
 * view to act on. onTouch turns a tap into an onClick call, and while the tile is out it drags the
 * tile by translation or pinch-resizes its layout params. Clicks update local state and icons,
 * then report to the BriretixVideoLiveClassManager. The report is keyed by the view id with a
 * texture view, or by s_uid with a cloud view.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import io.agora.rtc.mediaio.AgoraTextureView;

public class VideoView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener{
    RelativeLayout rl_bg;
    View view_interval;
    Context mContext;
    public boolean isTeacher = false;
    public boolean isAudioEnable = true;

    public boolean isVideoEnable = true;

    RelativeLayout statusRl;
    ImageView fullScreenImage;

    public AgoraTextureView mSurfaceView;
    public TXCloudVideoView cloudVideoView;

    public String loginName;

    BriretixVideoLiveClassManager manager;

    RelativeLayout surfaceContainer;

    TextView stuNameText;

    /**
     * Set only through setIsBiaozhu, which also marks the tile out and swaps which overlays are
     * shown.
     */
    boolean isBiaozhu = false;
    ImageView shipinBiaozhu;
    ImageView voiceImageEnable, videoImageEnable;

    /**
     * When false, the plain tap toggles only the name and mirror icon and leaves statusRl as it
     * is.
     */
    boolean muteButtonShow = true;

    public boolean  isAssistant = false;//是否是助教


    private boolean isMirror = false;

    /**
     * While true, onTouch allows drags and pinches, and the full screen icon moves the tile back
     * in.
     */
    private boolean isOut = false;
    /**
     * Theme value from changeThemeColor: 1 picks the light icons, any other value the dark ones.
     */
    int color = 1;
    /**
     * Cleared on ACTION_DOWN and set by any ACTION_MOVE on a tile that is out; ACTION_UP treats
     * the gesture as a click only while it is still false.
     */
    boolean move = false;

    private ImageView image_mirror;

    /**
     * Accumulates across gestures, so a new drag continues from where the last one ended until
     * reset zeroes it.
     */
    private float translationX;//记录上次移动位置
    private float translationY;

    private float actionX;//记录手指点击位置

    private float actionY;

    private float spacing;//记录上次两指放大距放大的放大值

    private float degree;

    private float rotation;

    /**
     * Set to 0 when a second finger lifts, so later moves do nothing until the next ACTION_DOWN.
     */
    private int moveType;//移动类型：1拖动，2放大

    /**
     * manager is assigned before initView because initView reads manager.isSpeaker.
     */
    public VideoView(Context context,BriretixVideoLiveClassManager manager) {
        super(context,null,0);
         mContext = context;
        this.manager = manager;
        initView();
    }
    String s_uid;

    public String getS_uid() {
        return s_uid;
    }

    public void setS_uid(String s_uid) {
        this.s_uid = s_uid;
    }

    public boolean getIsBiaozhu() {
        return isBiaozhu;
    }

    /**
     * Also sets isOut to true, so the tile can be dragged afterwards. With true, the background,
     * full screen icon and statusRl are all hidden; with false, all three are shown.
     */
    public void setIsBiaozhu(boolean isBiaozhu) {
        this.isBiaozhu = isBiaozhu;
        isOut = true;
        rl_bg.setVisibility(isBiaozhu?View.GONE:View.VISIBLE);
        fullScreenImage.setVisibility(isBiaozhu?View.GONE:View.VISIBLE);
        statusRl.setVisibility(!isBiaozhu?View.VISIBLE:View.GONE);
    }
    /**
     * Inflates the layout into this view and caches its children. The shipinbiaozhu icon shows
     * only when the manager reports both isSpeaker and enableClassIconTag.
     */
    public void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.vedio_item_layout,this);
        surfaceContainer = findViewById(R.id.surfaceContainer);
        videoImageEnable = findViewById(R.id.video_enable);
        shipinBiaozhu = findViewById(R.id.shipinbiaozhu);

        voiceImageEnable = findViewById(R.id.voice_enable); //声音

        shipinBiaozhu.setVisibility((manager.isSpeaker && manager.enableClassIconTag)?VISIBLE:GONE);

        fullScreenImage = findViewById(R.id.full_screen_image);

        stuNameText = findViewById(R.id.stu_name_text);

        rl_bg = findViewById(R.id.rl_bg);
        view_interval = findViewById(R.id.view_interval);

        statusRl = findViewById(R.id.rl_status);

        image_mirror = findViewById(R.id.image_mirror);
        ll_name=findViewById(R.id.ll_name);
        view_placeholder = findViewById(R.id.view_placeholder);

    }

    public AgoraTextureView getSurfaceView() {
        return mSurfaceView;
    }

    public TXCloudVideoView getCloudVideoView() {
        return cloudVideoView;
    }

    /**
     * Listeners are attached here, so the tile ignores touch until a video view is added. Each
     * icon gets the touch listener rather than a click listener because onTouch consumes every
     * event and forwards taps to onClick itself.
     */
    public void setSurfaceView(AgoraTextureView mSurfaceView){
        this.mSurfaceView = mSurfaceView;

        surfaceContainer.addView(mSurfaceView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        fullScreenImage.setOnTouchListener(this);
        image_mirror.setOnTouchListener(this);
        voiceImageEnable.setOnTouchListener(this);
        videoImageEnable.setOnTouchListener(this);
        shipinBiaozhu.setOnTouchListener(this);
        setOnTouchListener(this);
    }

    /**
     * Same wiring as setSurfaceView; mSurfaceView stays null, which the click and status code use
     * to pick the cloud view path.
     */
    public void setCloudVideoView(TXCloudVideoView cloudVideoView) {
        this.cloudVideoView = cloudVideoView;
        surfaceContainer.addView(cloudVideoView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenImage.setOnTouchListener(this);
        image_mirror.setOnTouchListener(this);
        voiceImageEnable.setOnTouchListener(this);
        videoImageEnable.setOnTouchListener(this);
        shipinBiaozhu.setOnTouchListener(this);
        setOnTouchListener(this);
    }

    /**
     * Zeroes both the stored and the applied translation, so the next drag starts from the layout
     * position.
     */
    public void reset() {
       this.translationX = 0;
       this.translationY = 0;
        setTranslationX(this.translationX);
        setTranslationY(this.translationY);
    }


    /**
     * Shows at most the first five characters; stuName must not be null.
     */
    public void setStuName(String stuName){
        if(stuName.length()>5){
            stuName = stuName.substring(0,5);
        }
        stuNameText.setText(stuName);
    }

    public void setTeacher(boolean isTeacher){
        this.isTeacher = isTeacher;
        // The score row is hidden for a teacher, and setAssistant hides it the same way for an
        // assistant.
        findViewById(R.id.ll_score).setVisibility(View.GONE);
    }

    public void setAssistant(boolean isAssistant) {
        this.isAssistant = isAssistant;
        findViewById(R.id.ll_score).setVisibility(View.GONE);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Needs one video view attached: the texture view is used when present, otherwise the cloud
     * view.
     */
    public void setVideoStatus(boolean status){
        this.isVideoEnable = status;
        videoImageEnable.setImageResource(status?R.drawable.camera_on:R.drawable.camera_off);

        if(mSurfaceView != null)
            mSurfaceView.setVisibility(status?VISIBLE:GONE);
        else
            cloudVideoView.setVisibility(status?VISIBLE:GONE);
    }

    /**
     * Skips the call when the visibility would not change.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility()==visibility){
            return;
        }
        super.setVisibility(visibility);
    }

    public void setAudioStatus(boolean status){
        this.isAudioEnable = status;
        voiceImageEnable.setImageResource(status?R.drawable.voice_open_full_screen:R.drawable.voice_off_full_screen);
    }

    /**
     * The icon switches to the reset image so the same button next moves the tile back in; isOut
     * is not changed here.
     */
    public void moveOut(){
        manager.moveOut(this);
        fullScreenImage.setImageResource(color==1?R.drawable.reset_screen:R.drawable.reset_black);

    }

    public boolean isOut() {
        return isOut;
    }

    /**
     * view_interval is hidden while the tile is out and shown when it is in.
     */
    public void setIsOut(boolean o){
        this.findViewById(R.id.view_interval).setVisibility(o?GONE:VISIBLE);
        this.isOut = o;
    }

    public void moveIn(){
        manager.resetScreenVideo(this);
        fullScreenImage.setImageResource(color==1?R.drawable.full_screen:R.drawable.fullscreen_black);

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.shipinbiaozhu) {
                 if(cloudVideoView == null)
                     manager.biaozhu(getId(),isMirror);
                 else
                     manager.biaozhu(getS_uid(),isMirror);
        } else if (id == R.id.voice_enable) {
                Log.d("xx","rl_full_screen click");
                // A participant who is not the speaker may turn audio off but not back on. The
                // manager receives the new enable state and asks the page to mute when it is false.
                if(!isAudioEnable && !manager.isSpeaker)
                    return;
                setAudioStatus(!this.isAudioEnable);
                if(cloudVideoView == null)
                    manager.muteAudio(getId(),this.isAudioEnable);
                else
                    manager.muteAudio(getS_uid(),this.isAudioEnable);
        } else if (id == R.id.video_enable) {
                Log.d("xx","rl_full_screen click");
                // Same rule as audio: a participant who is not the speaker can turn video off but
                // not back on.
                if(!isVideoEnable && !manager.isSpeaker)
                    return;
                setVideoStatus(!this.isVideoEnable);
                if(cloudVideoView == null)
                manager.muteVideo(getId(),this.isVideoEnable);
                else
                    manager.muteVideo(getS_uid(),this.isVideoEnable);
        } else if (id == R.id.full_screen_image) {
                Log.d("xx","rl_full_screen click");
                // isOut alone decides the direction; moveOut and moveIn set the matching icon.
                if(!isOut){
                    moveOut();
                }else {
                    moveIn();
                }
        } else if (id == R.id.image_mirror) {
                Log.d("xx","mirror click");
                // With a texture view the mirror is set on it directly. With a cloud view,
                // manager.tencentMirror is called the same way for both directions, so the manager
                // must read the tile's own state.
                if(!isMirror) {
                    if(mSurfaceView != null)
                        mSurfaceView.setMirror(true);
                    else
                        manager.tencentMirror(this);
                    isMirror = true;
                    image_mirror.setImageResource(R.drawable.mirror_green);
                }else {
                    if(mSurfaceView != null)
                        mSurfaceView.setMirror(false);
                    else
                        manager.tencentMirror(this);
                    isMirror = false;
                    image_mirror.setImageResource(R.drawable.mirror_gray);
                }
        } else {
                Log.d("xx","default click");
                // A tap elsewhere swaps between two overlay sets: the name alone, or the status
                // row and mirror icon. statusRl changes only when muteButtonShow is true.
                if(stuNameText.getVisibility() == View.GONE){
                    if(muteButtonShow)
                        statusRl.setVisibility(View.GONE);
                    image_mirror.setVisibility(GONE);
                    stuNameText.setVisibility(View.VISIBLE);
                }else {
                    if(muteButtonShow){
                        statusRl.setVisibility(View.VISIBLE);
                    }
                    image_mirror.setVisibility(VISIBLE);
                    stuNameText.setVisibility(View.GONE);
                }
        }
    }

    public void setMuteButtonShow(boolean show){
        muteButtonShow = show;
    }

    private ImageView iv_medal;

    private TextView tv_medal_count;
    LinearLayout ll_name;
    public void showMedalCount(int medal) {
        // The medal views are looked up and made visible on the first call only; later calls just
        // set the text, so 3 shows "3".
        if (iv_medal == null) {
            iv_medal = findViewById(R.id.medal);
            tv_medal_count = findViewById(R.id.medal_count);
            iv_medal.setVisibility(View.VISIBLE);
            tv_medal_count.setVisibility(VISIBLE);
        }
        tv_medal_count.setText(medal + "");
    }


    public  void changeThemeColor(int color){
        // Stored before the null check so moveOut and moveIn pick matching icons. 1 uses
        // rgb(245,248,250); any other value uses rgb(46,48,56); both at 0.7 alpha.
        this.color = color;
        if(statusRl == null)
            return;
        if(color == 1){
            fullScreenImage.setImageResource(R.drawable.full_screen);
            statusRl.setBackgroundColor(Color.rgb(245,248,250));
            statusRl.setAlpha(0.7f);



            // rl_bg's background must be a GradientDrawable for this cast. Recoloring it keeps the
            // drawable and its shape instead of replacing it.
            GradientDrawable myGrad = (GradientDrawable)rl_bg.getBackground();
            myGrad.setColor(Color.rgb(245,248,250));
            rl_bg.setAlpha(0.7f);

            view_interval.setBackgroundColor(Color.rgb(245,248,250));
            view_interval.setAlpha(0.7f);

        }else {
            fullScreenImage.setImageResource(R.drawable.fullscreen_black);

            statusRl.setBackgroundColor(Color.rgb(46,48,56));
            statusRl.setAlpha(0.7f);

            GradientDrawable myGrad = (GradientDrawable)rl_bg.getBackground();
            myGrad.setColor(Color.rgb(46,48,56));
            rl_bg.setAlpha(0.7f);

            view_interval.setBackgroundColor(Color.rgb(46,48,56));
            view_interval.setAlpha(0.7f);
        }
    }

    public boolean getMirror() {
        return isMirror;
    }

    /**
     * Applies the given state instead of toggling it, then refreshes the icon to match.
     */
    public void setIsMirror(boolean isMirror) {
        this.isMirror = isMirror;
        if(mSurfaceView != null)
            mSurfaceView.setMirror(isMirror);
        else
            manager.tencentMirror(this);
        setImageMirror();

    }

    public void setMySelfBg(){

    }

    public void setTeacherBg(){

    }

    public void setImageMirror(){
        if(isMirror) {
            image_mirror.setImageResource(R.drawable.mirror_green);
        }else {
            image_mirror.setImageResource(R.drawable.mirror_gray);
        }

    }



    /**
     * Turns a change in finger spacing into a 4:3 resize about the center. A spread of 7 px gives
     * (int)(7/3) = 2 steps of 4, so s = 8: width grows by 8, height becomes width × 3/4, left
     * margin drops by 4 and top margin by 3. Changes under 3 px give s = 0 and do nothing, and
     * negative values shrink the tile. Only MarginLayoutParams are resized.
     */
    private void reSize(float length) {
        ViewGroup.LayoutParams layoutParams=getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            float speed = 4;
            float oldSpeed =3;
            float s = (int)(length/oldSpeed)*speed;
            if (s==0){
                return;
            }
            layoutParams.width+=s;
            layoutParams.height=(int) (layoutParams.width/4.0f*3.0f);
            ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams) layoutParams;
            mlp.leftMargin-=s/2.0f;
            mlp.topMargin-=s/4.0f*3/2;
            setLayoutParams(layoutParams);
        }

    }

    View view_placeholder;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index, so second-finger events match ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                move = false;
                // Raw screen coordinates are used because they do not shift as the view itself
                // moves.
                actionX=event.getRawX();
                actionY=event.getRawY();
                moveType=1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moveType=2;
                spacing=getSpacing(event);
                degree=getDegree(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A tile that is in returns false for moves and keeps move false, so its release
                // still counts as a click.
                if (!isOut) {
                    return false;
                }
                move = true;
                if (moveType==1){
                    // Adds the finger's travel since the last event to the stored translation,
                    // then makes the current point the new reference.
                    translationX+=event.getRawX()-actionX;
                    translationY+=event.getRawY()-actionY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                    actionX=event.getRawX();
                    actionY=event.getRawY();
                }else if(moveType==2){
                    float space=getSpacing(event);
                    // Passes the growth since the last step, so each step resizes by the change
                    // only, not by the total spread.
                    reSize(space-spacing);
                    spacing=space;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                moveType=0;
                break;
            case MotionEvent.ACTION_UP:
                // Every event is consumed below, so the normal click dispatch never runs. When
                // move is false (no drag or pinch of a tile that is out), the end of the gesture is
                // forwarded to onClick with the touched view.
                if (!move){
                    onClick(v);
                }
                break;

        }
        return true;
    }
    ///两根手指间距
    public float getSpacing(MotionEvent event) {
        float x=0;
        try {
            x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float)Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1.0f;
    }
    ////获得其角度
    private float getDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

}
