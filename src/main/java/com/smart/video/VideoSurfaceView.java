/*
 * Sizes a SurfaceView so a video fits inside the screen while keeping its aspect ratio. adjustSize
 * computes the fitted size, fixes the surface buffer to it and requests layout. onMeasure then
 * reports that size. Until a size has been set, onMeasure falls back to the sizes offered by the
 * parent.
 */
package com.smart.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cjt2325.cameralibrary.util.ScreenUtils;

/**
 * 视频播放View
 */
public class VideoSurfaceView extends SurfaceView {

    /**
     * Fitted size in pixels. Each stays zero until adjustSize succeeds, and while zero, onMeasure
     * uses the measure spec size instead.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mVideoWidth <= 0 ? MeasureSpec.getSize(widthMeasureSpec) : mVideoWidth;
        int height = mVideoHeight <= 0 ? MeasureSpec.getSize(heightMeasureSpec) : mVideoHeight;
        setMeasuredDimension(width, height);
    }

    public void adjustSize(final int width, final int height) {

        int visibleWidth = width;
        int visibleHeight = height;

        // A zero dimension would make a ratio below infinite, so the call is ignored and any
        // earlier size is kept.
        if (visibleWidth == 0 || visibleHeight == 0) {
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = ScreenUtils.getScreenHeight(getContext());

        // 计算播放宽高
        float widthRatio = screenWidth * 1.0f / visibleWidth;
        float heightRatio = screenHeight * 1.0f / visibleHeight;
        // The smaller scale is chosen so the whole video fits. For example, a 1080x1920 screen and
        // a 1920x1080 video give widthRatio 0.5625 and heightRatio about 1.78, so the size becomes
        // 1080 by 607.
        if (widthRatio > heightRatio) {
            mVideoWidth = (int) (visibleWidth * heightRatio);
            mVideoHeight = screenHeight;
        } else {
            mVideoWidth = screenWidth;
            mVideoHeight = (int) (visibleHeight * widthRatio);
        }
        // The buffer size is fixed before layout is requested, so the next onMeasure reports the
        // new size.
        getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        requestLayout();
    }
}
