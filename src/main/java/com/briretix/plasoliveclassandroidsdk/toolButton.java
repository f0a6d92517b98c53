/*
 * An icon button whose image comes from four resource ids in NavigButton attributes: normal,
 * checked, and a disabled image for the light and the dark mode. Every constructor reads the
 * attributes before init inflates the layout, because init calls setEnable1, which needs res,
 * enable and the views. setEnable1, setChecked and setMode all redraw from the shared fields
 * enable, checked and mode. When showExt is set, a small line takes lineColor while enabled or a
 * fixed per-mode color from lineColorD while disabled.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class toolButton extends LinearLayout {
    View view;
    Context context;
    boolean checked ;
    ImageView img;

    boolean showSmallLine ;
    View smallLine;

    boolean enable;
    /**
     * 图片资源：常态、选中、亮色禁用、暗色禁用
     */
    int[] res;
    int[] resColor;
    /**
     * Disabled line colors indexed by mode: MODE_WHITE (0) takes the first, MODE_BLACK (1) the
     * second.
     */
    int[] lineColorD = new int[]{Color.parseColor("#E3E8EC"),Color.rgb(163,166,169)};

    int lineColor;
    public static final int MODE_WHITE = 0;

    public static final int MODE_BLACK = 1;
    //默认为亮色
    int mode = MODE_WHITE;


    /**
     * Redraws with the current enable state; mode must be 0 or 1 to index lineColorD.
     */
    public void setMode(int mode) {
        this.mode = mode;
        setEnable1(enable);
    }

    public toolButton(Context context) {
        super(context);
        // Null attributes give the styleable defaults: no images, enabled, no line.
        setAttrs(context.obtainStyledAttributes(null, R.styleable.NavigButton, 0, 0));
        init(context);
    }


    public toolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.NavigButton,0,0);
        setAttrs(a);
        init(context);
    }

    public toolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigButton,defStyleAttr,0);
        setAttrs(a);
        init(context);
    }



    /**
     * Missing attributes fall back to 0 for images and colors, true for enable and false for
     * showExt. lineColor starts as the normal text color. The TypedArray is recycled here and must
     * not be read afterwards.
     */
    private void setAttrs(TypedArray a){
        res = new int[]{
                a.getResourceId(R.styleable.NavigButton_img,0),
                a.getResourceId(R.styleable.NavigButton_imgP,0),
                a.getResourceId(R.styleable.NavigButton_imgD,0),
                a.getResourceId(R.styleable.NavigButton_imgD1,0),
        };
        resColor = new int[]{
                a.getColor(R.styleable.NavigButton_textColor,0),
                a.getColor(R.styleable.NavigButton_textColorP,0)
        };
        showSmallLine = a.getBoolean(R.styleable.NavigButton_showExt,false);
        enable = a.getBoolean(R.styleable.NavigButton_enable,true);
        lineColor = resColor[0];
        a.recycle();
    }

    public void setEnable1(boolean enable){
        this.enable = enable;
        if(showSmallLine){
            smallLine.setVisibility(VISIBLE);
            smallLine.setBackgroundColor(enable?lineColor:lineColorD[mode]);
        }
        // Enabled picks the checked or normal image. Disabled picks res[2] in MODE_WHITE and
        // res[3] otherwise, whatever checked is.
        img.setImageResource(enable?checked?res[1]:res[0]:mode==MODE_WHITE?res[2]:res[3]);
    }


    private void init(Context context){
        this.context = context;
        checked = false;
        view = View.inflate(context,R.layout.view_tool_button,null);
        addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        img = findViewById(R.id.img);
        smallLine = findViewById(R.id.small);
        setEnable1(enable);
    }

    public boolean getChecked(){
        return checked;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
        if(res.length>1){
            // Uses the same choice as setEnable1, so checking a disabled button shows no change
            // until it is enabled.
            img.setImageResource(enable?checked?res[1]:res[0]:mode==MODE_WHITE?res[2]:res[3]);
        }
    }

    /**
     *
     * @param str [r,g,b]
     * @return #rgb
     */
    private String colorFormat(String str){
        // A value without commas, such as "#ff0000", is returned as given. "[255,0,0]" loses its
        // brackets and is formatted to "#ff0000".
        if(!str.contains(",")){
            return str;
        }
        str = str.replaceAll("[\\[\\]]","");
        String[] arrs = str.split(",");
        return String.format("#%02x%02x%02x",Integer.parseInt(arrs[0]),Integer.parseInt(arrs[1]),Integer.parseInt(arrs[2]));
    }

    public void setSmallLineColor(String color){
        // The new color also becomes the enabled line color for later setEnable1 calls.
        lineColor = Color.parseColor(colorFormat(color));
        smallLine.setBackgroundColor(lineColor);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }
}
