/*
 * Backs the feedback picture grid. Its items are the picked media, plus one extra last position
 * for the add cell while fewer than selectMax are picked. getItemViewType finds the add cell by
 * comparing the position with the list size, so it must agree with getItemCount. Tapping the add
 * cell calls the add listener. Tapping a picture's delete mark removes the picture, redraws the
 * grid and passes the removed index to the delete listener.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.zaldavan.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked pictures of a feedback, each with a delete mark, and an "add" cell while fewer than
 * the maximum are picked.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.Cell> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private final Context context;
    private final onAddPicClickListener addListener;
    /**
     * The adapter's own list. setList copies the caller's list, but getData hands out this list
     * itself, later deletions included.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Nine unless setSelectMax changes it.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;
    private picDeleteListener deleteListener;

    public GridImageAdapter(Context context, onAddPicClickListener addListener) {
        this.context = context;
        this.addListener = addListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list = new ArrayList<>(list);
    }

    public List<LocalMedia> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPicDeleteListener(picDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: selectMax 3 with 2 pictures gives 3 positions, the last being the add cell.
        // With 3 pictures it gives 3 positions and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell can only sit at list.size(), and that position exists only while the list
        // is under the maximum.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cell is a 72 dp square, with the delete mark a third of that size in the top end
        // corner.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(picture, new FrameLayout.LayoutParams(size, size));
        TextView delete = new TextView(context);
        delete.setText("\u00D7");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0xCC000000);
        delete.setGravity(Gravity.CENTER);
        root.addView(delete, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP | Gravity.END));
        return new Cell(root, picture, delete);
    }

    @Override
    public void onBindViewHolder(@NonNull final Cell cell, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            cell.picture.setImageResource(R.drawable.css_icon_add_pic);
            // Cells are recycled between the two types, so each branch sets the delete mark's
            // visibility and the cell's click handling.
            cell.delete.setVisibility(android.view.View.GONE);
            cell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddPicClick();
                }
            });
            return;
        }
        Glide.with(context).load(list.get(position).getPath()).into(cell.picture);
        cell.delete.setVisibility(android.view.View.VISIBLE);
        cell.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because earlier deletions shift indexes
                // after binding. A cell that is no longer in the adapter is ignored.
                int index = cell.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                list.remove(index);
                // A full redraw also brings back the add cell once the list drops below the
                // maximum.
                notifyDataSetChanged();
                if (deleteListener != null) deleteListener.deleted(index);
            }
        });
        cell.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current adapter position rather than the position at bind time.
                if (itemClickListener != null) itemClickListener.onItemClick(v, cell.getAdapterPosition());
            }
        });
    }

    static class Cell extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView delete;

        Cell(FrameLayout root, ImageView picture, TextView delete) {
            super(root);
            this.picture = picture;
            this.delete = delete;
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface picDeleteListener {
        void deleted(int position);
    }
}
