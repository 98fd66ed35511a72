/*
 * Shows system message titles in a list and styles each row by its read status. Unread rows get
 * the translucent UI color background, a visible message marker and UI-colored text. Read rows get
 * gray color resources and a removed marker. Rows are read by position from the held list, views
 * are recycled through a ViewHolder in the view tag, and setDataList replaces the list reference.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListAdapter extends BaseAdapter {

    private Context mContext;

    private List<SystemMsgEntity> dataList;

    public SystemMsgListAdapter(Context context, List<SystemMsgEntity> list) {
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.css_gridview_history_faq_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.root = view.findViewById(R.id.css_history_grideview_item_root);
            viewHolder.content = view.findViewById(R.id.css_item_content);
            viewHolder.msg = view.findViewById(R.id.css_iv_item_history_msg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SystemMsgEntity entity = dataList.get(i);
        viewHolder.content.setText(entity.title);
        // Each styling branch sets the background, the marker and the text color together, so a
        // recycled row with one of these two statuses keeps no styling from the message it showed
        // before.
        if (entity.status.equals(Constants.SYSTEM_MSG_UNREAD)) {
            faqNewMessage(viewHolder);
        } else if (entity.status.equals(Constants.SYSTEM_MSG_READED)) {
            faqReaded(viewHolder);
        }
        return view;
    }

    /**
     * Only the reference is replaced; the list redraws only after notifyDataSetChanged is called.
     */
    public void setDataList(ArrayList<SystemMsgEntity> list) {
        this.dataList = list;
    }

    private void faqNewMessage(ViewHolder viewHolder) {
        viewHolder.root.setBackgroundColor(GlobalData.getUiAlphaColor());
        viewHolder.msg.setVisibility(View.VISIBLE);
        viewHolder.content.setTextColor(GlobalData.getUiColor());
    }

    private void faqReaded(ViewHolder viewHolder) {
        viewHolder.root.setBackgroundColor(mContext.getResources().getColor(R.color.css_cocor_bg_gray));
        // GONE removes the marker from layout entirely, so a read row is laid out differently from
        // an unread one.
        viewHolder.msg.setVisibility(View.GONE);
        viewHolder.content.setTextColor(mContext.getResources().getColor(R.color.css_default_text_dark_gray));
    }

    class ViewHolder {
        TextView content;
        RelativeLayout root;
        ImageView msg;
    }
}
