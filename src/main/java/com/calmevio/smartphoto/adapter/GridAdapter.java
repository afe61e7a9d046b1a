/*
 * Binds CategoryEntity cells into item_category views. Each cell shows the entity's current icon
 * and a name taken from the home_categories string array by the entity's type. The name is in the
 * primary colour when the cell is selected. Taps go to the hosting Context as GridClickLis
 * callbacks. The adapter keeps the caller's list itself rather than a copy, so later binds read
 * whatever the caller has changed in it.
 */
package com.calmevio.smartphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevio.smartphoto.R;
import com.calmevio.smartphoto.category.CategoryEntity;

import java.util.ArrayList;

/** The home screen's tab cells; a tap goes to the context, a GridClickLis. */
public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ArrayList<CategoryEntity> mList;

    public GridAdapter(Context context, ArrayList<CategoryEntity> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryEntity entity = mList.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.iv_category)).setImageResource(entity.getIcon());
        TextView name = holder.itemView.findViewById(R.id.tv_category);
        // type indexes the array directly, so it must be below the array's length. For example,
        // type 2 reads the third entry.
        name.setText(mContext.getResources().getStringArray(R.array.home_categories)[entity.getType()]);
        name.setTextColor(ContextCompat.getColor(mContext, entity.isSelected() ? R.color.colorPrimary : R.color.gray_category));
        // The cast happens at tap time. A Context that does not implement GridClickLis throws
        // ClassCastException on the first tap, not at construction.
        holder.itemView.setOnClickListener(v -> ((GridClickLis) mContext).onClickGridItem(entity));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface GridClickLis {
        void onClickGridItem(CategoryEntity categoryEntity);
    }
}
