/*
 * Shows theme screenshots in a ViewPager laid out as a stack: pages after the current one are
 * pulled back and down beneath it, and their "layer" view's alpha is lowered. setData builds the
 * pager, installs the page transformer and starts a timed Runnable on a shared main-thread Handler
 * that moves the current page back and forth. onFinishInflate finds the pager and sets the sizes,
 * so setData works only after inflation. Attaching restarts the timer and detaching stops it.
 */
package com.example.theme4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PreviewLayout extends FrameLayout {

    /**
     * Floor alpha for the "layer" view, plus the fractions of page width and height used to shift
     * neighbouring pages.
     */
    private static final float MIN_ALPHA = 0.4f;
    private static final float MIN_TRANX = 0.7f;
    private static final float MIN_TRANY = 0.125f;
    private PreviewPager mAdapter;

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ViewPager mPager;
    /**
     * Vertical lift in px for the centred page; onFinishInflate replaces it with 20 dp.
     */
    private int diff = 50;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = findViewById(R.id.pr_priview);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example at 1080 x 1920 px and density 3: diff 60, pager height 1152, container 1212,
        // pager width 682, apply button 763 wide, pager left margin 64, button margins 21.
        diff = (int) (dm.density*20f);
        int height = (int) (dm.heightPixels*0.6f);
        int width = dm.widthPixels;

        View parent = findViewById(R.id.pc_priview);
        // These casts need each view's parent to be a FrameLayout.
        FrameLayout.LayoutParams pg = (FrameLayout.LayoutParams) parent.getLayoutParams();
        // The container is diff taller than the pager so the lifted current page still fits.
        pg.height = height + diff;
        parent.setLayoutParams(pg);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPager.getLayoutParams();
        lp.height = height;
        lp.width = (int) (height*0.5924051f);

        lp.leftMargin = (int) (width*0.06f);

        mPager.setLayoutParams(lp);

        View btn = findViewById(R.id.btn_apply);
        FrameLayout.LayoutParams bp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        bp.width = (int) (lp.width*1.12f);
        bp.leftMargin = (int) (width*0.02f);

        btn.setLayoutParams(bp);

        btn = findViewById(R.id.btn_rate);
        lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        lp.rightMargin =  (int) (width*0.02f);
        btn.setLayoutParams(lp);

    }

    public void setData(List<String> screens){

        mAdapter = new PreviewPager(getContext(), screens);
        mPager.setAdapter(mAdapter);

        // Keeps every page instantiated so the stacked neighbours stay drawn.
        mPager.setOffscreenPageLimit(screens.size());
        // true reverses the drawing order, so pages further right are drawn first and end up
        // underneath.
        mPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View view, float position) {

                int pageHeight = view.getHeight();
                int pageWidth = view.getWidth();

                View v = view.findViewById(R.id.layer);

                // Pages further left than the previous one keep the floor alpha, a fixed left
                // shift and a drop that grows with their distance.
                if (position < -1) { // [-Infinity,-1)

                    v.setAlpha(MIN_ALPHA);
                    view.setTranslationY(-position*MIN_TRANY*pageHeight);
                    view.setTranslationX(-MIN_TRANX*pageWidth);

                } else if (position <= 0) { // [-1,0]

                    // At -0.5: alpha 0.4 + 0.6 * 0.5 = 0.7; the page moves left 0.35 page width,
                    // down 0.0625 page height, and up by half of diff.
                    float toP = 1-Math.abs(position);
                    float alpha = MIN_ALPHA + (1-MIN_ALPHA) * (toP);

                    v.setAlpha(alpha);
                    view.setTranslationX(MIN_TRANX*pageWidth*position);
                    float y = MIN_TRANY*pageHeight*-position;
                    y = y - (1-Math.abs(position))* diff;
                    view.setTranslationY(y);

                } else if (position <= 1) { // (0,1]

                    // Mirror of the left case. At 0.5 the page has alpha 0.7, is moved back 0.35
                    // page width over the current one, and sits 0.0625 height lower less half of
                    // diff. At 0 it is lifted by the full diff.
                    float toP = (1-Math.abs(position));
                    float alpha = MIN_ALPHA + (1-MIN_ALPHA) * (toP);

                    v.setAlpha(alpha);
                    view.setTranslationX(-MIN_TRANX*pageWidth*position);

                    float y = MIN_TRANY*pageHeight*position;
                    y = y - (1-position)*diff;

                    view.setTranslationY(y);

                } else if (position < 2) { // (1,2)
                    // Beyond the next page the shift keeps growing with position, so a page at 1.5
                    // moves back 1.05 widths and down 0.1875 heights.
                    view.setTranslationY(position*MIN_TRANY*pageHeight);
                    view.setTranslationX(-position*MIN_TRANX*pageWidth);

                    v.setAlpha(MIN_ALPHA);

                } else if(position < 3){
                    // From position 2 the offsets stay at their value for 2; from 3 on only the
                    // alpha is set, and translations keep their last values.
                    view.setTranslationY(MIN_TRANY*2*pageHeight);
                    view.setTranslationX(-MIN_TRANX*2*pageWidth);
                    v.setAlpha(0.3f);
                } else {
                    v.setAlpha(0.3f);
                }
            }
        });

        // Drops the loop from an earlier setData so rebinding never runs two of them.
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }

        direction = 1;

        mRunnable = new Runnable() {

            @Override
            public void run() {
                // 0 means setData has not run yet.
                if(direction == 0) return;
                int size = mPager.getAdapter().getCount();
                if(size == 0) return;

                int current = mPager.getCurrentItem();

                // Bounces between the ends: with 3 pages the order is 0, 1, 2, 1, 0, 1.
                if(current >= size-1) direction = -1;
                else if(current == 0) direction = 1;

                int item = current + direction;
                // item only goes negative with a single page, where -1 % 1 is 0 and the pager
                // stays where it is.
                mPager.setCurrentItem(item%size, true);

                // Reposts itself every 2.5 s on the shared main-thread handler while attached.
                mHandler.postDelayed(this, 2500);
            }
        };

        mHandler.postDelayed(mRunnable, 2500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the scroll that detaching stopped.
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler outlives this view: a detached preview stops scrolling and lets go of it.
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * One Handler on the main looper serves every instance; removeCallbacks with this view's own
     * Runnable touches only this view's loop.
     */
    static final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable;
    private int direction = 0;

    private static class PreviewPager extends PagerAdapter{

        private final List<String> screens;
        private final LayoutInflater inflater;
        private final Context context;

        PreviewPager(Context context, List<String> screens){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.screens = screens;
        }

        @Override
        public int getCount() {
            return screens.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated, added to the pager and returned as its own key, which
            // isViewFromObject compares by identity.
            View view = inflater.inflate(R.layout.layout_screen, container, false);
            container.addView(view);
            view.setTag(position);

            // Screenshots are read from the app's assets under screen/, using the names given to
            // setData.
            Picasso.with(context).load("file:///android_asset/screen/"+screens.get(position)).into((ImageView) view.findViewById(R.id.im_screen));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
