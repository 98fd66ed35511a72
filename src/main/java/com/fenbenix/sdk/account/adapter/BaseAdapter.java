package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the user centre's lists: the inflater, and the listener told which item was tapped
 * and its type (an account mode or an operation).
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final LayoutInflater inflater;
    protected OnItemClickListener onItemClick;

    public BaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        onItemClick = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object data, int type);
    }
}
