package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.internal.entity.Item;

/**
 * Stand-in for the picker library's (Matisse, app's modified copy) grid cell: a square thumbnail,
 * the check mark (its number in the selection) at the top right and a video's length at the bottom.
 */
public class MediaGrid extends FrameLayout {
    public final ImageView mThumbnail;
    public final TextView mCheckView, mLabel;

    public MediaGrid(Context context) {
        super(context);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        mThumbnail = new ImageView(context);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThumbnail.setBackgroundColor(Color.LTGRAY);
        addView(mThumbnail, new LayoutParams(-1, -1));
        mCheckView = text(new LayoutParams(24 * dp, 24 * dp, Gravity.TOP | Gravity.END), 4 * dp);
        mLabel = text(new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END), 4 * dp);
    }

    private TextView text(LayoutParams params, int margin) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setShadowLayer(2, 0, 0, Color.BLACK);
        params.setMargins(margin, margin, margin, margin);
        addView(v, params);
        return v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /** checkedNum: 1-based place in the selection, 0 when not chosen. */
    public void bind(Item item, int checkedNum) {
        Glide.with(this).load(item.uri).centerCrop().into(mThumbnail);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(checkedNum > 0 ? 0xFF1E88E5 : 0x66000000);
        mark.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.WHITE);
        mCheckView.setBackground(mark);
        mCheckView.setText(checkedNum > 0 ? String.valueOf(checkedNum) : "");
        mLabel.setText(item.duration > 0 ? DateUtils.formatElapsedTime(item.duration / 1000) : "");
    }
}
