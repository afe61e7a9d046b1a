package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.widget.MediaGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's (Matisse, app's modified copy) grid adapter: the header view
 * (full width, once set), the camera cell (calls OnPhotoCapture on the hosting activity), then the
 * media. Tapping a cell chooses it (within SelectionSpec's maximum; with 1 it replaces the choice)
 * and reports it to OnMediaClickListener; its check mark toggles the choice.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, CAPTURE = 1, MEDIA = 2;
    private final SelectedItemCollection mSelectedCollection;
    private final CheckStateListener mCheckStateListener;
    private final OnMediaClickListener mOnMediaClickListener;
    private final List<Item> mItems = new ArrayList<>();
    private View mHeaderView;

    public AlbumMediaAdapter(SelectedItemCollection selectedCollection, CheckStateListener checkStateListener,
                             OnMediaClickListener onMediaClickListener) {
        mSelectedCollection = selectedCollection;
        mCheckStateListener = checkStateListener;
        mOnMediaClickListener = onMediaClickListener;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setItems(List<Item> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    private int offset() {
        return mHeaderView == null ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) return HEADER;
        return position == offset() - 1 ? CAPTURE : MEDIA;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + offset();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mHeaderView;
        if (viewType == HEADER) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        } else {
            MediaGrid grid = new MediaGrid(parent.getContext());
            if (viewType == CAPTURE) {
                grid.mThumbnail.setImageResource(android.R.drawable.ic_menu_camera);
                grid.mThumbnail.setScaleType(ImageView.ScaleType.CENTER);
                grid.mLabel.setText(R.string.photo_grid_capture);
                grid.setOnClickListener(v -> {
                    Context c = v.getContext();
                    while (!(c instanceof OnPhotoCapture) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
                    if (c instanceof OnPhotoCapture) ((OnPhotoCapture) c).capture();
                });
            }
            view = grid;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != MEDIA) return;
        Item item = mItems.get(position - offset());
        MediaGrid grid = (MediaGrid) holder.itemView;
        grid.bind(item, mSelectedCollection.checkedNumOf(item));
        grid.mThumbnail.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            v.getLocationOnScreen(item.getLocation());
            if (!mSelectedCollection.isSelected(item)) check(v.getContext(), item);
            mOnMediaClickListener.onMediaClick(null, item, adapterPosition);
        });
        grid.mCheckView.setOnClickListener(v -> {
            if (mSelectedCollection.isSelected(item)) {
                mSelectedCollection.remove(item);
                changed();
            } else {
                check(v.getContext(), item);
            }
        });
    }

    private void check(Context context, Item item) {
        int max = SelectionSpec.getInstance().maxSelectable;
        if (max == 1) {
            mSelectedCollection.clear();
        } else if (mSelectedCollection.count() >= max) {
            Toast.makeText(context, context.getString(R.string.error_over_count, max), Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectedCollection.add(item);
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        mCheckStateListener.onUpdate();
    }

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }

    public interface OnPhotoCapture {
        void capture();
    }
}
