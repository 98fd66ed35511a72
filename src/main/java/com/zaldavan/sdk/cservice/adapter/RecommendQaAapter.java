/*
 * Lists FaqItem titles as rows inflated from the recommended-FAQ layout, reusing convertView when
 * one is given. A tapped row hands its position and item to the listener passed at construction.
 * The list belongs to the adapter, and getCount, getItem and getView all read that same list.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.data.FaqItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended FAQs of the feedback screen; a tapped row goes to the listener.
 */
public class RecommendQaAapter extends BaseAdapter {
    private final Context context;
    private final RecommendQAItemClickListener listener;
    private final List<FaqItem> items = new ArrayList<>();

    public RecommendQaAapter(Context context, RecommendQAItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.css_gridview_recommadfaq_item, parent, false);
        ((TextView) row.findViewById(R.id.css_item_content)).setText(items.get(position).title);
        // The listener is set again on each call, so a recycled row reports the position it now
        // shows, not the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the list when the row is tapped, using the position
                // captured for this row.
                listener.onItemClick(position, items.get(position));
            }
        });
        return row;
    }

    public interface RecommendQAItemClickListener {
        void onItemClick(int position, FaqItem item);
    }
}
