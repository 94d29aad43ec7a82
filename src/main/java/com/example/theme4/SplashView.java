/*
 * Shows a splash screen: a white background, a filled circle in the button colour and the launcher
 * icon scaled to 48 dp, all centred, after which the circle grows toward the screen height. The
 * first dispatchDraw builds the bitmap and paint colour, which onDraw waits for, and starts the
 * animation once. Each animator tick calls setCircleSize, which stores the new radius and
 * invalidates so that onDraw repaints with it. The view runs on a hardware layer while animating
 * and drops it when the animation ends.
 */
package com.example.theme4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class SplashView extends View {
    /**
     * Set on the first animateCircle call and never cleared, so the growth runs only once per view
     * even though dispatchDraw calls animateCircle on every pass.
     */
    private boolean animating;
    private Bitmap bitmap;
    private int circleSize;
    private int circleColor;
    private Paint paint;
    /**
     * Icon edge length in pixels, and also the starting circle radius; it stays 0 until
     * generateBitmap runs.
     */
    private int size;

    public SplashView(Context context) {
        super(context);
        this.animating = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animating = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.animating = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.animating = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    void generateBitmap() {
        this.circleColor = getResources().getColor(R.color.button_color);
        // 48 dp in pixels, truncated: at density 2.0 this is 96, and at 1.5 it is 72.
        this.size = (int) (getResources().getDisplayMetrics().density * 48.0f);
        this.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), this.size, this.size, false);
        // drawCircle takes a radius, so the starting circle is twice as wide as the icon.
        this.circleSize = this.size;
        this.paint.setColor(this.circleColor);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleSize(int size) {
        this.circleSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until dispatchDraw has built the bitmap.
        if (this.bitmap != null) {
            canvas.drawARGB(255, 255, 255, 255);
            int cx = canvas.getWidth() / 2;
            int cy = canvas.getHeight() / 2;
            canvas.drawCircle(cx, cy, this.circleSize, this.paint);
            canvas.drawBitmap(this.bitmap, cx - (this.size / 2), cy - (this.size / 2), null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.bitmap == null) {
            generateBitmap();
        }
        // Requests another draw on every pass; animateCircle returns at once after the first
        // start.
        invalidate();
        animateCircle();
    }

    private void animateCircle() {
        if (!isInEditMode() && !this.animating) {
            this.animating = true;
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Final radius: a display 1920 pixels high gives (int)(1920 / 1.75) = 1097.
            int end = (int) (dm.heightPixels / 1.75f);
            ValueAnimator anim = ValueAnimator.ofInt(this.size, end);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    SplashView.this.setCircleSize((Integer) animator.getAnimatedValue());
                }
            });
            anim.setStartDelay(400L);
            anim.setDuration(1200L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SplashView.this.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            anim.start();
        }
    }
}
