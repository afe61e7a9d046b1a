package com.zhihu.matisse.internal.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's (Matisse, app's modified copy) grid fragment: lists the
 * album's MediaStore rows, newest first, in a 3-column grid through AlbumMediaAdapter, choosing
 * into the provider's SelectedItemCollection. Subclasses add the header and take the taps.
 */
public class MediaSelectionFragment extends Fragment implements AlbumMediaAdapter.OnMediaClickListener {
    public View baseView, rootView;
    public RecyclerView mRecyclerView;
    public AlbumMediaAdapter mAdapter;
    public AlbumMediaAdapter.OnMediaClickListener mOnMediaClickListener;
    /** The grids of this app start with a header row, which the subclasses set. */
    public boolean addHeader = true;
    public boolean loadedDefaultPosition;
    private SelectionProvider mSelectionProvider;
    private AlbumMediaAdapter.CheckStateListener mCheckStateListener;

    public MediaSelectionFragment() {
    }

    public MediaSelectionFragment(Fragment fragment, Album album, SelectionProvider provider,
                                  AlbumMediaAdapter.CheckStateListener checkStateListener,
                                  AlbumMediaAdapter.OnMediaClickListener onMediaClickListener) {
        Bundle args = new Bundle();
        args.putParcelable("extra_album", album);
        setArguments(args);
        mSelectionProvider = provider;
        mCheckStateListener = checkStateListener;
        mOnMediaClickListener = onMediaClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_media_selection, container, false);
        mRecyclerView = baseView.findViewById(R.id.recyclerview);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new AlbumMediaAdapter(mSelectionProvider.provideSelectedItemCollection(), mCheckStateListener, this);
        initRecycleViewParms(3);
        mRecyclerView.setAdapter(mAdapter);
        refresh();
    }

    public void initRecycleViewParms(int spanCount) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    /** Reads the album's media again. */
    public void refresh() {
        Uri uri = ((Album) requireArguments().getParcelable("extra_album")).uri;
        List<Item> items = new ArrayList<>();
        // Runs the MediaStore query on the calling thread, unlike Matisse, which loads an album's
        // media through a loader in the background.
        try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) items.add(Item.valueOf(uri, cursor));
        }
        mAdapter.setItems(items);
        selDefaultPosition();
    }

    /** Called after each load; the subclasses may tap a first item. */
    public void selDefaultPosition() {
    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
        if (mOnMediaClickListener != null) mOnMediaClickListener.onMediaClick(album, item, adapterPosition);
    }

    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }
}
