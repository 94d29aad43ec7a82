/*
 * After inflation, sizes a phone frame image to 60% of the screen height, the same height the
 * preview pager uses, then fits the screenshot and its background inside it.
 */
package com.example.theme4;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PriviewScreen extends FrameLayout {

    public PriviewScreen(Context context) {
        super(context);
    }

    public PriviewScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriviewScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PriviewScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DisplayMetrics dm = getResources().getDisplayMetrics();


        ImageView imImage = findViewById(R.id.im_mobile);
        int height = (int) (dm.heightPixels*0.6f);

        FrameLayout.LayoutParams lp = (LayoutParams) imImage.getLayoutParams();
        lp.height = height;
        imImage.setLayoutParams(lp);

        ImageView image = findViewById(R.id.im_screen);
        FrameLayout.LayoutParams l2 = (LayoutParams) image.getLayoutParams();
        // Example at 1920 px tall: frame 1152, screenshot 1079 x 658, side margins 13, top margin
        // 72.
        l2.height = (int) (height*0.9373f);
        l2.width = (int) (l2.height*0.6101695f);

        l2.leftMargin = l2.rightMargin = (int) (l2.width*0.02f);
        l2.topMargin = (int) (height*0.06266);

        image.setLayoutParams(l2);

        // The background gets the same params object, so it takes the screenshot's exact box.
        View v = findViewById(R.id.background);
        v.setLayoutParams(l2);

    }
}
