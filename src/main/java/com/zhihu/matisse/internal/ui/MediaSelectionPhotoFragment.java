/*
 * Shows a photo preview player as the first, full-width row of a media grid, and moves the preview
 * into a floating window once the header scrolls out of view. A click on a grid item resolves its
 * URI to a path. The path goes to the header player, or to the floating window when one is open,
 * and the list is then scrolled so the clicked item sits below that window. The scroll listener
 * drives the rest: it moves or closes the floating window, records whether the header is in view,
 * and passes header positions through the static JConstanti.scrollY to onScroll.
 * JCPhotoPlayerManager holds the players as static state, so onActivityCreated must register the
 * header before any click or scroll is handled.
 */
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.smart.video.JConstanti;
import com.smart.video.util.URITools;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.internal.ui.widget.MediaGrid;
import com.zhihu.matisse.internal.ui.widget.MediaGridInset;
import com.zhihu.matisse.internal.utils.EasyLog;

import fm.jiecao.jcvideoplayer_lib.JCPhotoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCPhotoPlayerStandard;

/**
 * Main UI of media selection.
 */
public class MediaSelectionPhotoFragment extends  MediaSelectionFragment  {
    /**
     * Path of the last clicked item; showFloatingWindow needs it non-empty, so onMediaClick sets
     * it before skipToPhoto runs.
     */
    private String currentPath = "";
    /**
     * Header player inside rootView; it stays null until initIJPlayer runs from onActivityCreated.
     */
    public JCPhotoPlayerStandard mJcVideoPlayerStandard = null;
    /**
     * Display size read in onActivityCreated, used as the starting bounds for visible-rect checks
     * and as the floating window width.
     */
    private int screenWidth=0 ;
    private int screenHeight = 0;
    /**
     * Floating player cached by showFloatingWindow or playFloatingWindowPhoto;
     * computeRecycleViewScroll reads its screen position.
     */
    private JCPhotoPlayerStandard mFloatPlayerStandard = null;
    private int lastScrollY;
    private String path = null;
    /**
     * Set by the scroll listener when the header player is out of view; skipToPhoto then opens a
     * floating window on the next click.
     */
    private boolean showFloatTingWindowWhenVideoPositionIn;
    /**
     * True for 500 ms after computeRecycleViewScroll starts a programmatic scroll, so the scroll
     * listener ignores the movement it causes.
     */
    private boolean scroollAuto = false;



    public MediaSelectionPhotoFragment() {
    }

    public MediaSelectionPhotoFragment(Fragment fragment, Album album, SelectionProvider provider, AlbumMediaAdapter.CheckStateListener checkStateListener, AlbumMediaAdapter.OnMediaClickListener onMediaClickListener) {
        super(fragment, album, provider, checkStateListener, onMediaClickListener);
        LogUtils.dTag("lcs","MediaSelectionPhotoFragment");
    }

    /**
     * The album is stored under "extra_album"; the preview click listeners set in onMediaClick
     * read it back from the arguments.
     */
    public static MediaSelectionPhotoFragment newInstance(Album album) {
        LogUtils.dTag("lcs","newInstance");
        MediaSelectionPhotoFragment fragment = new MediaSelectionPhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_album", album);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.dTag("lcs","onActivityCreated");
        // Screen size must be known before any scroll reaches getLocalVisibleRect or
        // showFloatingWindow.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        JCPhotoPlayerManager.rootView = baseView;
        // The header is inflated before initIJPlayer, which looks up the player inside rootView,
        // and before the adapter receives it as row 0.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_photo_selection_head, null, false);
        initIJPlayer("");
        mAdapter.setHeaderView(rootView);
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

                // Skips all handling, including the scrollY update, while an automatic scroll from
                // computeRecycleViewScroll is running.
                if(scroollAuto){
                    return;
                }

                rootView.getLocationInWindow(location);
                // Runs before the position checks below, so the floating window follows every user
                // scroll even when the header reads a y of 0.
                scroolFloatWindow(dx,dy);
                if(mJcVideoPlayerStandard != null){
                    int[] playerLocation = new int[2];
                    mJcVideoPlayerStandard.getLocationOnScreen(playerLocation);
                    int originHeight = mJcVideoPlayerStandard.thumbImageView.getHeight();
                    // The header player counts as in view only while its top lies within the first quarter of its height
                    boolean canPlay = playerLocation[1] != 0 && playerLocation[1] >= 0 && !(Math.abs(playerLocation[1]) > originHeight*0.25);
                    // Example: with an 800 px thumbnail, a header top from 1 to 200 keeps the flag
                    // false; a top of 0, a negative top or 250 sets it true.
                    showFloatTingWindowWhenVideoPositionIn= !canPlay;
                }
                // A header y of 0 is treated as no reading, so JConstanti.scrollY keeps its last
                // value and onScroll is skipped.
                if (location[1] == 0){
                    return;
                }
                // JConstanti.scrollY is static, so the previous reading survives between scroll
                // events and is also written by the video fragment.
                lastScrollY = JConstanti.scrollY;
                JConstanti.scrollY = location[1];
                onScroll(lastScrollY,JConstanti.scrollY,dx,dy);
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
                // Position 0 is the header and spans all columns; each media cell takes one span,
                // so spanCount 4 gives a full-width header followed by rows of four.
                return (position == 0 ? spanCount : (1));
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }


    @Override
    public void onMediaClick(Album album, final Item item, final int adapterPosition) {
           // Posted to the list's queue so the player work runs after the click callback has
           // returned.
           mRecyclerView.post(new Runnable() {
               @Override
               public void run() {
                   try {
                       currentPath = URITools.getByUri(getActivity(), item.uri);
                       skipToPhoto(item);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   // Both thumbnails are rebound on every click, so tapping the preview forwards
                   // the most recently clicked item and position to mOnMediaClickListener.
                   mJcVideoPlayerStandard.thumbImageView.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (mOnMediaClickListener != null) {
                               mOnMediaClickListener.onMediaClick((Album) getArguments().getParcelable("extra_album"), item, adapterPosition);
                           }
                       }
                   });

                   if (mFloatPlayerStandard != null) {
                       mFloatPlayerStandard.thumbImageView.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               if (mOnMediaClickListener != null) {
                                   mOnMediaClickListener.onMediaClick((Album) getArguments().getParcelable("extra_album"), item, adapterPosition);
                               }
                           }
                       });
                   }
               }
           } );


    }


    /**
     * Looks up the header player and registers it as both the standard and the first-floor player
     * in JCPhotoPlayerManager. It also hides the playback buttons and loads a non-empty url as the
     * image through Glide.
     */
    public void initIJPlayer(String url) {
        mJcVideoPlayerStandard = rootView.findViewById(R.id.jc_video);
        JCPhotoPlayerManager.setStanderJcvd(mJcVideoPlayerStandard);
        JCPhotoPlayerManager.setFirstFloor(mJcVideoPlayerStandard);
        switch2PhotoScanModel(mJcVideoPlayerStandard);
        mJcVideoPlayerStandard.setFullScreenModel(true);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(mJcVideoPlayerStandard.thumbImageView);
        }
    }

    /**
     * Fills a screen-sized Rect with the view's local visible part and reports whether its bottom
     * ends above the screen height; on a 1920 px screen, a bottom of 1920 returns false.
     */
    public boolean getLocalVisibleRect(Context context, View view, int y0) {
        Rect rootRect = new Rect(0, 0, screenWidth, screenHeight);
        view.getLocalVisibleRect(rootRect);
        return rootRect.bottom < screenHeight;

    }

    private void scroolFloatWindow(int dx,int dy) {
        if (JCPhotoPlayerManager.FLOATING_FLOOR_JCVD != null) {

            int[] floatLocation = new int[2];
            JCPhotoPlayerManager.FLOATING_FLOOR_JCVD.thumbImageView.getLocationInWindow(floatLocation);

            // A floating view whose visible bottom reaches the screen height is closed through the
            // current player's backPress, and this scroll does nothing more.
            if (!getLocalVisibleRect(getActivity(), JCPhotoPlayerManager.FLOATING_FLOOR_JCVD, floatLocation[1])) {
                JCPhotoPlayerManager.getCurrentJcvd().backPress();
                return;
            }
            Rect rootRect = new Rect(0, 0, screenWidth, screenHeight);
            // A fresh screen-sized Rect is measured again; a bottom of 0 or less closes the
            // floating view as well.
            JCPhotoPlayerManager.FLOATING_FLOOR_JCVD.getLocalVisibleRect(rootRect);

        // 获取浮窗相对于RecycleView的位置
        if(rootRect.bottom <= 0){
            JCPhotoPlayerManager.getCurrentJcvd().backPress();
            return;
        }
    }

        // Shifts the floating layer by the list's own dx and dy so it moves with the content; a dx
        // of -1 skips the shift.
        if (JCPhotoPlayerManager.getThirdFloor() != null && -1!=dx) {
            JCPhotoPlayerManager.getThirdFloor().scrollBy(dx, dy);
        }
    }



    /**
     * Sets an absolute offset instead of a relative one; skipToPhoto passes (0, 0) to undo the
     * offsets scroolFloatWindow added.
     */
    private void scroolFloatWindow2Positon(int dx, int dy) {

        if (JCPhotoPlayerManager.getThirdFloor() != null && -1!=dx) {
            JCPhotoPlayerManager.getThirdFloor().scrollTo(dx, dy);
        }
    }


    private void showFloatingWindow(int dx,int dy,boolean isSmart) {

        // Opens a window only when no third floor exists, a current player is registered and a
        // path is known; its height is the dp_330 dimension, the same extent
        // computeRecycleViewScroll uses.
        if (JCPhotoPlayerManager.getThirdFloor() == null  && JCPhotoPlayerManager.getCurrentJcvd() != null && !TextUtils.isEmpty(currentPath)) {
           int toolBarHeight = (int) getResources().getDimension(R.dimen.dp_330);

           JCPhotoPlayerManager.getCurrentJcvd().switchToFloatWindow(currentPath ,screenWidth, toolBarHeight,isSmart);
           mFloatPlayerStandard = (JCPhotoPlayerStandard) JCPhotoPlayerManager.FLOATING_FLOOR_JCVD;
           // If switchToFloatWindow leaves no floating player, the method stops before hiding
           // buttons or loading the image.
           if(mFloatPlayerStandard == null) return;
            switch2PhotoScanModel(mFloatPlayerStandard);
            Glide.with(getActivity()).load(currentPath).into(mFloatPlayerStandard.thumbImageView);
        }
    }


    /**
     * Hides the start, tiny back and back buttons so the player shows only a still image.
     */
    private void switch2PhotoScanModel(JCPhotoPlayerStandard playerStandard){
        playerStandard.startButton.setVisibility(View.GONE);
        playerStandard.tinyBackImageView.setVisibility(View.GONE);
        playerStandard.backButton.setVisibility(View.GONE);

    }


    private void clearFloatingWindow() {
           baseView.post(new Runnable() {
               @Override
               public void run() {
                   // backPress runs only while a third floor exists, so the call does nothing when
                   // no floating layer is open.
                   boolean fullScreen = JCPhotoPlayerManager.getThirdFloor() == null;
                   if (!fullScreen) {
                      JCPhotoPlayerManager.getCurrentJcvd().backPress();
                   }
               }
           } );


    }





    private void playFloatingWindowPhoto(String path) {
        // Does nothing for an empty path or when no floating player exists; otherwise the header
        // and the floating view show the same photo.
        if (!path.isEmpty() && JCPhotoPlayerManager.FLOATING_FLOOR_JCVD != null) {
            JCPhotoPlayerManager.FLOATING_FLOOR_JCVD.setFullScreenModel(true);
            mFloatPlayerStandard = (JCPhotoPlayerStandard) JCPhotoPlayerManager.FLOATING_FLOOR_JCVD;
            Glide.with(this).load(path).into(mFloatPlayerStandard.thumbImageView);
            Glide.with(this).load(path).into(mJcVideoPlayerStandard.thumbImageView);
        }
    }

    /**
     * Needs mFloatPlayerStandard set. Example: a window at y 100 with a 990 px extent gives top
     * 1090, and an item at y 700 gives d 390, so the list scrolls by -390 and the item comes out
     * from under the window.
     */
    private void computeRecycleViewScroll(Item item) {
        Rect rootRect = new Rect(0, 0, screenWidth, screenHeight);
        int[] floatLocation = new int[2];
        mFloatPlayerStandard.getLocationOnScreen(floatLocation);

        int top = floatLocation[1] + (int)getResources().getDimension(R.dimen.dp_330);
         if(item.getLocation()[1] < top){
                int d  = top- item.getLocation()[1] ;
                scroollAuto = true;
                mRecyclerView.smoothScrollBy(0, -d);
               mRecyclerView.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       scroollAuto = false;
                   }
               }, 500);

         }
    }

    /**
     * If the header is out of view and no window exists, a window opens first. The photo then goes
     * to the window, which is reset to offset 0 and has the list aligned below it, or to the
     * header when no window exists.
     */
    private void skipToPhoto(Item item) {
        try {
            path = URITools.getByUri(getActivity(), item.uri);
                    if(showFloatTingWindowWhenVideoPositionIn && JCPhotoPlayerManager.FLOATING_FLOOR_JCVD == null){
                        showFloatingWindow(-1,-1,true);
                    }


                   if (JCPhotoPlayerManager.FLOATING_FLOOR_JCVD != null) {
                       playFloatingWindowPhoto(path);
                       scroolFloatWindow2Positon(0,0);
                       computeRecycleViewScroll(item);
                   } else {
                       Glide.with(getActivity()).load(path).into(mJcVideoPlayerStandard.thumbImageView);
                   }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void selDefaultPosition() {
        // The 100 ms delay lets the grid lay out so findViewByPosition can return a bound view.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EasyLog.d("mAdapter.getItemCount()="+mAdapter.getItemCount());
                if (addHeader) {
                    if(!loadedDefaultPosition){
                        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                        if (layoutManager != null) {
                            // Taps the thumbnail at adapter position 2; if no MediaGrid is there,
                            // only a warning is logged and loadedDefaultPosition stays false, so a
                            // later call can retry.
                            View view = layoutManager.findViewByPosition(2);
                            if (view instanceof MediaGrid) {
                                ((MediaGrid) view).mThumbnail.performClick();
                                loadedDefaultPosition = true;
                            } else {
                                EasyLog.w("item instanceof MediaGrid : item == null");
                            }
                        } else {
                            EasyLog.w("layoutManager == null");
                        }
                    }

                }
            }
        }, 100);
    }


    /**
     * Example with a threshold of 480 px: moving from lastY -600 to top -200 is a downward move
     * that ends above -480, so the floating window is closed.
     */
    public void onScroll(int lastY, int top, int dx, int dy) {
        if (top > -getResources().getDimension(R.dimen.dp_160) && lastY < top) {
            clearFloatingWindow();
        }
    }

}
