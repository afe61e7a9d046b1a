package com.calmevio.smartphoto.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.fujia.baselibrary.util.Constant;
import com.smart.video.util.URITools;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.ui.MediaSelectionFragment;
import com.zhihu.matisse.internal.ui.MediaSelectionVideoFragment;

/** The video tab of the home screen: the phone's videos; apply sends the chosen one. */
public class MatisseVideoFragment extends MatisseMediaFragment {

    @Override
    protected MediaSelectionFragment newMediaFragment() {
        return new MediaSelectionVideoFragment(this, new Album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI), this, this, this);
    }

    @Override
    public void resetSelectionSpec() {
        SelectionSpec.getInstance().maxSelectable = 1;
    }

    /** With no video chosen the send screen opens on its add button (tag 1). */
    @Override
    public void stepIntoSendActivity() {
        Intent intent = new Intent(requireContext(), SendVideoActivity.class).putExtra("tag", mSelected.count() == 0 ? 1 : 0);
        if (mSelected.count() > 0) intent.putExtra("video", URITools.getByUri(requireContext(), mSelected.asList().get(0).uri));
        startActivity(intent);
    }

    public void videoPause() {
        if (mMediaFragment != null) ((MediaSelectionVideoFragment) mMediaFragment).videoPause();
    }

    /** Sets the header player up again (the tab is shown again) with the video last tapped. */
    public void initIJPlayer() {
        MediaSelectionVideoFragment grid = (MediaSelectionVideoFragment) mMediaFragment;
        if (grid != null && grid.mJcVideoPlayerStandard != null) grid.initIJPlayer(Constant.currentPath);
    }
}
