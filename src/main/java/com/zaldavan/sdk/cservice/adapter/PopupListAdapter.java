/*
 * Feeds a list view with popup rows, one per PopWindowEntity, each showing its content text in the
 * global UI color, its icon, and a notice marker that is shown for unread status and hidden for
 * read status. The list is held by reference and can be replaced through setDataList. getView
 * reads rows from it by position, and views are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.data.PopWindowEntity;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class PopupListAdapter extends BaseAdapter {

    private Context mContext;
    private List<PopWindowEntity> dataList;

    public PopupListAdapter(Context context, List<PopWindowEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Inflation and the three findViewById lookups happen only when no recycled view is passed
        // in; a recycled view already carries its holder in the tag set below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.css_simple_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.content = view.findViewById(R.id.css_simplelist_tv);
            viewHolder.iv = view.findViewById(R.id.css_simplelist_iv);
            viewHolder.notice = view.findViewById(R.id.css_simplelist_notice);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PopWindowEntity entity = dataList.get(i);
        viewHolder.content.setText(entity.content);
        viewHolder.content.setTextColor(GlobalData.getUiColor());
        // A read row sets the notice to INVISIBLE rather than GONE, so the marker keeps its space
        // and the row layout does not shift between the two states.
        if (entity.status.equals(Constants.SYSTEM_MSG_UNREAD)) {
            faqNewMessage(viewHolder);
        } else if (entity.status.equals(Constants.SYSTEM_MSG_READED)) {
            faqReaded(viewHolder);
        }
        viewHolder.iv.setImageResource(entity.imgId);
        return view;
    }

    /**
     * Only the list reference is replaced; the list redraws only after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setDataList(ArrayList<PopWindowEntity> list) {
        this.dataList = list;
    }

    private void faqNewMessage(ViewHolder viewHolder) {
        viewHolder.notice.setVisibility(View.VISIBLE);
    }

    private void faqReaded(ViewHolder viewHolder) {
        viewHolder.notice.setVisibility(View.INVISIBLE);
    }

    class ViewHolder {
        TextView content;
        ImageView iv;
        ImageView notice;

    }
}
