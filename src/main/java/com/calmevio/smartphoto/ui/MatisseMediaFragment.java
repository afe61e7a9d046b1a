/*
 * Base of the home screen's media tabs. It first asks for storage read access, then places the
 * subclass's grid (newMediaFragment) into container_media. The grid reads and changes the
 * selection through provideSelectedItemCollection. Each change comes back through onUpdate, which
 * rewrites the host activity's apply button. Subclasses set the shared SelectionSpec limit in
 * resetSelectionSpec and decide what apply does. The host activity must implement
 * OnMainActivityEvent, because several methods cast it.
 */
package com.calmevio.smartphoto.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calmevio.smartphoto.R;
import com.calmevio.smartphoto.util.PermissionHelper;
import com.cjt2325.cameralibrary.example.CameraActivity;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.MediaSelectionFragment;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.listener.OnFragmentEvent;
import com.zhihu.matisse.listener.OnMainActivityEvent;

/**
 * A media tab of the home screen: once storage may be read, shows the picker grid of
 * newMediaFragment() and keeps its selection; the apply button's text follows the selection.
 */
public abstract class MatisseMediaFragment extends Fragment implements OnFragmentEvent, AlbumMediaAdapter.OnPhotoCapture,
        MediaSelectionFragment.SelectionProvider, AlbumMediaAdapter.CheckStateListener, AlbumMediaAdapter.OnMediaClickListener {
    /**
     * The selection is owned here rather than by the grid, so it outlives a grid that showGrid
     * replaces; the grid reaches it through provideSelectedItemCollection.
     */
    protected final SelectedItemCollection mSelected = new SelectedItemCollection();
    protected MediaSelectionFragment mMediaFragment;

    protected abstract MediaSelectionFragment newMediaFragment();

    public abstract void resetSelectionSpec();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matisse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This runs before any grid exists because SelectionSpec is one instance that both tabs
        // share: photos allow 50 and videos 1, so each tab sets its own limit when its view is
        // made.
        resetSelectionSpec();
        // Set now so the button has its text even when the permission is denied and no grid is
        // ever shown.
        updateTopBar();
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            showGrid();
        } else {
            PermissionHelper.INSTANCE.request(requireActivity(), new String[]{permission}, PermissionHelper.REQUEST_CAMERA_STORAGE, new PermissionHelper.SimpleCallback() {
                @Override
                public void onGranted() {
                    showGrid();
                }

                @Override
                public void onDenied() {
                    ((OnMainActivityEvent) requireActivity()).showPermissionDenyDialog();
                }
            });
        }
    }

    private void showGrid() {
        mMediaFragment = newMediaFragment();
        // commitAllowingStateLoss is used because the grant can arrive after the fragment's state
        // is saved, where a plain commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.container_media, mMediaFragment).commitAllowingStateLoss();
    }

    @Override
    public void updateTopBar() {
        // With nothing chosen the button shows button_apply_default; otherwise the count is
        // formatted into button_apply, so 3 chosen items give button_apply with 3.
        int count = mSelected.count();
        ((OnMainActivityEvent) requireActivity()).updateTopBar(count == 0
                ? getString(R.string.button_apply_default) : getString(R.string.button_apply, count));
    }

    @Override
    public void refresh() {
        // mMediaFragment stays null until storage access is granted, and its adapter stays null
        // until the grid's view is made; before then nothing is refreshed.
        if (mMediaFragment != null && mMediaFragment.mAdapter != null) mMediaFragment.refresh();
    }

    public void fastClick() {
        if (mMediaFragment != null && mMediaFragment.mRecyclerView != null) mMediaFragment.mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return mSelected;
    }

    @Override
    public void onUpdate() {
        updateTopBar();
    }

    @Override
    public void capture() {
        startActivity(new Intent(getActivity(), CameraActivity.class).putExtra(CameraActivity.CAPTURE_FROM, "mainactivity"));
    }

    /** A tap on the header's preview: the grid has already chosen and shown the item. */
    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
    }
}
