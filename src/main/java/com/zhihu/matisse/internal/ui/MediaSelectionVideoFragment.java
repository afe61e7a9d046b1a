/*
 * Plays the selected video in a header player shown as the first, full-width row of the media
 * grid, and hands playback to a floating window once the header scrolls far enough up. A click
 * resolves the item's URI into Constant.currentPath and a local path, then plays the video in the
 * floating window when one is open, or in the header otherwise. The scroll listener feeds header
 * positions through the static JConstanti.scrollY into onScroll, which sets the flag for the next
 * click and opens or closes the floating window. Player and playback state live in the static
 * JCVideoPlayerManager and Constant, so onActivityCreated must register the header before clicks
 * or scrolls are handled.
 */
package com.zhihu.matisse.internal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fujia.baselibrary.util.Constant;
import com.smart.video.JConstanti;
import com.smart.video.util.URITools;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.internal.ui.widget.MediaGridInset;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Main UI of media selection.
 */
public class MediaSelectionVideoFragment extends  MediaSelectionFragment  {

    public JCVideoPlayerStandard mJcVideoPlayerStandard = null;
    private int lastScrollY;
    /**
     * When set through setFromUserSelected before onActivityCreated, initPlay may resume
     * Constant.currentPath in the header; it is cleared after one use.
     */
    private boolean fromUserSelected = false;
    /**
     * True only while clearFloatingWindow is closing the floating layer.
     */
    Boolean isProcessClear = false;
    /**
     * Set by onScroll while the header top is at or beyond -dp_160; skipToVideo then opens a
     * floating window before playing.
     */
    private boolean showFloatTingWindowWhenVideoPositionIn;
    JCVideoPlayerStandard mFloatPlayerStandard = null;
    String path = null;

    public MediaSelectionVideoFragment() {
    }

    public MediaSelectionVideoFragment(Fragment fragment, Album album, SelectionProvider provider, AlbumMediaAdapter.CheckStateListener checkStateListener, AlbumMediaAdapter.OnMediaClickListener onMediaClickListener) {
        super(fragment, album, provider, checkStateListener, onMediaClickListener);
    }

    public void setFromUserSelected(boolean fromUserSelected) {
        this.fromUserSelected = fromUserSelected;
    }

    public static MediaSelectionVideoFragment newInstance(Album album) {
        MediaSelectionVideoFragment fragment = new MediaSelectionVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_album", album);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager's root view and tag are static, so they are written before the header player
        // is registered.
        JCVideoPlayerManager.rootView = baseView;
        JCVideoPlayerManager.tag = "MediaSelectionVideo";
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_selection_head, null, false);
        initPlay();
        mAdapter.setHeaderView(rootView);
    }

    public void initPlay() {
        // The shared state is read and then reset to -1, so a stored value of 2 can trigger a
        // resume only once.
        boolean isPlaying = JCVideoPlayerManager.getCurrentJcvd() != null && Constant.currentState == 2;
        Constant.currentState = -1;
        // Resumes in the header only when no floating player exists; otherwise the header starts
        // empty.
        if (isPlaying && fromUserSelected && (JCVideoPlayerStandard) JCVideoPlayerManager.FLOATING_FLOOR_JCVD == null) {
            Log.i("gggggg", "pos3 = " + Constant.seekToInAdvance);
            initIJPlayer(Constant.currentPath);
            mJcVideoPlayerStandard.startButton.performClick();
            fromUserSelected = false;
        } else {
            initIJPlayer("");
        }
    }

    @Override
    public void initRecycleViewParms(int spanCount) {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] location = new int[2];
                // Unlike the photo fragment, there is no auto-scroll guard and no floating-window
                // tracking, only position recording.
                rootView.getLocationInWindow(location);
                if (location[1] == 0){
                    return;
                }
                lastScrollY = JConstanti.scrollY;
                JConstanti.scrollY = location[1];
                onScroll(lastScrollY,JConstanti.scrollY);
            }
        });

        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_2);
        mRecyclerView.addItemDecoration(new MediaGridInset(spanCount, spacing, false,true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and spans every column; media cells take one span each.
                return (position == 0 ? spanCount : (1));
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }


    @Override
    public void onMediaClick(Album album, final Item item, final int adapterPosition) {
        try {
            // Constant.currentPath must be set before skipToVideo, because showFloatingWindow
            // returns early on an empty path.
            Constant.currentPath = URITools.getByUri(getActivity(), item.uri);
            skipToVideo(item.uri);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public void initIJPlayer(String url) {
        mJcVideoPlayerStandard = rootView.findViewById(R.id.jc_video);
        JCVideoPlayerManager.setStanderJcvd(mJcVideoPlayerStandard);
        JCVideoPlayerManager.setFirstFloor(mJcVideoPlayerStandard);
        mJcVideoPlayerStandard.setFullScreenModel(true);

        // setUp runs even for an empty url; only the thumbnail load is skipped.
        mJcVideoPlayerStandard.setUp(url, 0, "");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(mJcVideoPlayerStandard.thumbImageView);
        }
    }



    private void showFloatingWindow() {

        // Opens a window only when no third floor exists, a current player is registered and the
        // shared path is non-empty.
        if (JCVideoPlayerManager.getThirdFloor() == null && JCVideoPlayerManager.getCurrentJcvd() != null && !TextUtils.isEmpty(Constant.currentPath)) {
            JCVideoPlayerManager.getCurrentJcvd().switchToFloatWindow(Constant.currentPath);
            mFloatPlayerStandard = (JCVideoPlayerStandard) JCVideoPlayerManager.FLOATING_FLOOR_JCVD;
            if (mFloatPlayerStandard == null) return;
            Glide.with(getActivity()).load(Constant.currentPath).into(mFloatPlayerStandard.thumbImageView);
        }
    }


    /**
     * Example with a threshold of 480 px: moving from -300 to -600 sets the flag and opens the
     * window; moving back from -600 to -200 clears the flag and closes it.
     */
    public void onScroll(int lastY, int top) {
        if (top <= -getResources().getDimension(R.dimen.dp_160)) {
            showFloatTingWindowWhenVideoPositionIn = true;
        } else {
            showFloatTingWindowWhenVideoPositionIn = false;
        }
        if (top > -getResources().getDimension(R.dimen.dp_160) && lastY < top) {
            clearFloatingWindow();
        } else if (lastY > top && top <= -getResources().getDimension(R.dimen.dp_160)) {
            showFloatingWindow();
        }
    }

    private void clearFloatingWindow() {
        baseView.post(new Runnable() {
            @Override
            public void run() {
                JCVideoPlayer thirdFloor = JCVideoPlayerManager.getThirdFloor();
                if (thirdFloor != null) {
                    isProcessClear = true;
                    // The state is read before backPress closes the floating layer.
                    boolean wasPlaying = JCVideoPlayerManager.getCurrentJcvd().currentState == 2;
                    JCVideoPlayerManager.getCurrentJcvd().backPress();
                    // Resume playback in the header player after the floating window is closed
                    if (wasPlaying) {
                        // The header is set to state 5 before the simulated start click and to 2
                        // afterwards.
                        mJcVideoPlayerStandard.currentState = 5;
                        Log.e("tttttt", "current state 1" + JCVideoPlayerManager.getCurrentJcvd().currentState);
                        mJcVideoPlayerStandard.startButton.performClick();
                        mJcVideoPlayerStandard.currentState = 2;
                    }
                    isProcessClear = false;
                }
            }
        });
    }

    public void videoPause() {
        if (mJcVideoPlayerStandard != null) {
            mJcVideoPlayerStandard.pause();
        }
    }

    /**
     * Both players get the same path, but only the floating one is started.
     */
    private void playFloatingWindowVideo(String path) {
        if (!path.isEmpty() && JCVideoPlayerManager.FLOATING_FLOOR_JCVD != null) {
            JCVideoPlayerManager.FLOATING_FLOOR_JCVD.setUp(path, 0, "");
            mJcVideoPlayerStandard.setUp(path, 0, "");
            JCVideoPlayerManager.FLOATING_FLOOR_JCVD.setFullScreenModel(true);
            mFloatPlayerStandard = (JCVideoPlayerStandard) JCVideoPlayerManager.FLOATING_FLOOR_JCVD;
            JCVideoPlayerManager.FLOATING_FLOOR_JCVD.startButton.performClick();
            Glide.with(this).load(path).into(mFloatPlayerStandard.thumbImageView);
            Glide.with(this).load(path).into(mJcVideoPlayerStandard.thumbImageView);
        }
    }

    private void skipToVideo(Uri uri) {
        try {
            path = URITools.getByUri(getActivity(), uri);
                    // The path is resolved now; the player work is posted to baseView and runs
                    // after tasks already queued there, such as a pending clearFloatingWindow.
                    baseView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (showFloatTingWindowWhenVideoPositionIn && JCVideoPlayerManager.FLOATING_FLOOR_JCVD == null) {
                                showFloatingWindow();
                            }

                            if (JCVideoPlayerManager.FLOATING_FLOOR_JCVD != null) {
                                playFloatingWindowVideo(path);
                            } else {
                                // With no floating player, the header is set up with the new path
                                // and started directly.
                                mJcVideoPlayerStandard.setUp(path, 0, "");
                                mJcVideoPlayerStandard.startButton.performClick();
                                Glide.with(getActivity()).load(path).into(mJcVideoPlayerStandard.thumbImageView);
                            }


                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
