/*
 * Binds a list of FaqItem entries to grid cells that show each item's title on a background tinted
 * with the global translucent UI color. Cells are recycled through a ViewHolder kept in the view
 * tag, and setData replaces the list reference.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.List;

/**
 * 热点问题推广页面
 */
public class SimpleTextGridViewAdapter extends BaseAdapter {

    private Context mContext;

    //数据源
    private List<FaqItem> data;

    public SimpleTextGridViewAdapter(Context context, List<FaqItem> data) {
        this.mContext = context;
        this.data = data;
    }

    /**
     * Only the reference is replaced; the grid redraws only after notifyDataSetChanged is called.
     */
    public void setData(List<FaqItem> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.css_gridview_recommadfaq_item, viewGroup, false);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.css_item_content);
            holder.itemRoot = convertView.findViewById(R.id.css_faq_item_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemRoot.setBackgroundColor(GlobalData.getUiAlphaColor());
        // An item with a null or empty id still takes its grid cell but is made invisible, which
        // keeps its neighbours in place. The else branch is needed because a recycled cell that
        // was hidden for an earlier item must become visible again.
        if (TextUtils.isEmpty(data.get(position).id)) {
            holder.itemRoot.setVisibility(View.INVISIBLE);
        } else {
            holder.itemRoot.setVisibility(View.VISIBLE);
        }
        holder.content.setText(data.get(position).title);
        return convertView;
    }

    class ViewHolder {
        TextView content;

        RelativeLayout itemRoot;
    }
}
