/*
 * Builds a toolButton from a hand-made attribute set and follows its icon and small line through
 * checked, disabled, black-mode and custom-colour states. The steps run in one ordered sequence,
 * each building on the last.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolButtonTest {
    /** Images by checked, enabled and mode; the small line in its colour or the mode's disabled one. */
    @Test
    public void statesFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // img is shown normally, imgP once checked, imgD when disabled and imgD1 when disabled in
        // black mode, as the asserts below show; textColor makes the line red and showExt shows
        // it.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.img, "@drawable/camera_on")
                .addAttribute(R.attr.imgP, "@drawable/camera_off")
                .addAttribute(R.attr.imgD, "@drawable/mirror_gray")
                .addAttribute(R.attr.imgD1, "@drawable/mirror_green")
                .addAttribute(R.attr.textColor, "#FF0000")
                .addAttribute(R.attr.showExt, "true")
                .build();
        toolButton button = new toolButton(activity, attrs);
        ImageView img = button.findViewById(R.id.img);
        View line = button.findViewById(R.id.small);

        // Drawables are compared by constant state, which instances loaded from the same resource
        // share, since each getDrawable call returns a new object.
        assertSame(activity.getDrawable(R.drawable.camera_on).getConstantState(), img.getDrawable().getConstantState());
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) line.getBackground()).getColor());
        button.setChecked(true);
        assertSame(activity.getDrawable(R.drawable.camera_off).getConstantState(), img.getDrawable().getConstantState());
        button.setEnable1(false);
        assertSame(activity.getDrawable(R.drawable.mirror_gray).getConstantState(), img.getDrawable().getConstantState());
        // Disabling replaces the red with the default mode's grey; black mode uses
        // rgb(163,166,169) instead.
        assertEquals(Color.parseColor("#E3E8EC"), ((ColorDrawable) line.getBackground()).getColor());
        button.setMode(toolButton.MODE_BLACK);
        assertSame(activity.getDrawable(R.drawable.mirror_green).getConstantState(), img.getDrawable().getConstantState());
        assertEquals(Color.rgb(163, 166, 169), ((ColorDrawable) line.getBackground()).getColor());

        // The colour may come as an [r,g,b] text array or as a #RRGGBB string.
        button.setSmallLineColor("[255,128,0]");
        assertEquals(Color.rgb(255, 128, 0), ((ColorDrawable) line.getBackground()).getColor());
        button.setEnable1(true);
        // Enabling again keeps the set orange rather than returning to the red attribute.
        assertEquals(Color.rgb(255, 128, 0), ((ColorDrawable) line.getBackground()).getColor());
        button.setSmallLineColor("#E3E8EC");
        assertEquals(Color.parseColor("#E3E8EC"), ((ColorDrawable) line.getBackground()).getColor());

        // With no attributes, no image is set.
        assertNull(new toolButton(activity).img.getDrawable());
    }
}
