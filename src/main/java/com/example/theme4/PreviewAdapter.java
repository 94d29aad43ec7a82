/*
 * Feeds the theme grid. Adapter position 0 is always a preview header holding the screenshot pager
 * and the apply, rate and more buttons, and each later position maps to themes.get(position - 1).
 * The constructor computes sizes from the screen into static fields, which the static ItemHolder
 * reads when it lays out thumbnails. Clicks are forwarded to the BaseThemeScreen passed in.
 */
package com.example.theme4;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PREVIEW = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * Public because the activity's span lookup compares against it to give theme cells a single
     * column.
     */
    public static final int TYPE_ITEMS = 1;

    private final List<ThemeFactory.ThemeItem> themes = new ArrayList<>();

    private final BaseThemeScreen mActivity;
    private final LayoutInflater mInflater;

    /**
     * Static so ItemHolder can read them; each new adapter overwrites them with values from its
     * own display.
     */
    private static int radius = 0;
    private static int cellWidth, cellHeight;

    public PreviewAdapter(BaseThemeScreen activity) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        radius = (int) (dm.density*10f);
        // Example at 1080 px wide and density 3: 1080/3 - 24 = 336 px wide, 336 * 1.775 = 596 px
        // tall, and a corner radius of 30 px.
        cellWidth = (int) (width/3f - (8f*dm.density));
        cellHeight = (int) (cellWidth*1.775f);
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not reach the
     * grid until setItems runs again.
     */
    public void setItems(List<ThemeFactory.ThemeItem> theme){
        this.themes.clear();
        themes.addAll(theme);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the preview header, so an empty list still shows it.
        return themes.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PreviewHolder) ((PreviewHolder)holder).bind(mActivity);
        else if(holder instanceof ItemHolder){
            // Shifts by one for the header: position 1 binds themes.get(0).
            if(themes.size() >= position) ((ItemHolder)holder).bind(mActivity, themes.get(position-1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header first; the other rows are theme cells when any themes are loaded, and otherwise
        // the empty layout.
        return position == 0 ? TYPE_PREVIEW : (themes.size() > 0 ? TYPE_ITEMS : TYPE_EMPTY);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_PREVIEW ? new PreviewHolder(mInflater.inflate(R.layout.layout_theme_preview, parent, false)) :
                (viewType == TYPE_ITEMS ? new ItemHolder(mInflater.inflate(R.layout.layout_item, parent, false)) :
                        new EmptyHolder(mInflater.inflate(R.layout.layout_empty, parent, false)));
    }

    private static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    static class PreviewHolder extends RecyclerView.ViewHolder{

        final ImageButton btnMore, btnRate;

        public PreviewHolder(View itemView) {
            super(itemView);
            btnMore = itemView.findViewById(R.id.btn_more);
            // Tints the more icon with button_color and the rate icon white, drawn over the
            // image's own colors (SRC_ATOP).
            btnMore.setColorFilter(itemView.getContext().getResources().getColor(R.color.button_color), PorterDuff.Mode.SRC_ATOP);

            btnRate = itemView.findViewById(R.id.btn_rate);
            btnRate.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * Each bind reloads the screenshot list into the pager, which restarts its auto-scroll,
         * and wires the three buttons to the activity again.
         */
        public void bind(final BaseThemeScreen ac) {

            List<String> items = ThemeFactory.getScreenShots(ac);

            PreviewLayout layout = itemView.findViewById(R.id.fl_priview);
            layout.setData(items);

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.showMoreOption(view);
                }
            });
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.showRateAlert();
                }
            });
            itemView.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ac.onApply();
                }
            });
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView imThumb;
        private TextView tvName;

        public ItemHolder(View itemView) {
            super(itemView);

            imThumb = itemView.findViewById(R.id.im_thumb);
            tvName = itemView.findViewById(R.id.tv_name);

            // Sizes the thumbnail to the shared cell size and centers it in its LinearLayout
            // parent.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellWidth, cellHeight);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            imThumb.setLayoutParams(lp);

        }

        public void bind(final BaseThemeScreen ac, final ThemeFactory.ThemeItem theme) {

            // Picasso rounds the corners with the shared radius and fits the image into the sized
            // view; a click opens that theme through ThemeFactory.
            Picasso.with(ac).load(theme.thumb).transform(new RoundedCornersTransformation(radius, 0)).fit().into(imThumb);
            tvName.setText(theme.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeFactory.gotoTheme(ac, theme);
                }
            });
        }
    }
}
