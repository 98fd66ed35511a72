/*
 * Builds one centred TextView tab per FAQ type for an AdapterView, each 48 dp high, and draws the
 * tab whose position equals selectedId in GlobalData's UI colour on its alpha colour. The caller
 * sets selectedId and must then have the list redrawn for the change to show.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.List;

/**
 * The FAQ types as a vertical list of tabs (landscape); the selected one is drawn in the UI colour.
 */
public class HorizonTabAdapter extends BaseAdapter {
    private final Context context;
    private final List<FaqTypeItem> items;
    /**
     * Compared with the position in getView, so it holds a position, not an item id; it is 0 until
     * set, which selects the first tab.
     */
    private int selectedId;

    public HorizonTabAdapter(Context context, List<FaqTypeItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedId(int position) {
        selectedId = position;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tab = convertView != null ? (TextView) convertView : new TextView(context);
        // 48 dp in pixels, truncated: density 1.5 gives 72, density 2.75 gives 132.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        tab.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        tab.setGravity(Gravity.CENTER);
        tab.setText(items.get(position).type);
        boolean selected = position == selectedId;
        // Both colours are set on every call, because a recycled view may still carry another
        // tab's selected colours.
        tab.setTextColor(selected ? GlobalData.getUiColor() : Color.DKGRAY);
        tab.setBackgroundColor(selected ? GlobalData.getUiAlphaColor() : Color.TRANSPARENT);
        return tab;
    }
}
