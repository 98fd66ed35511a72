/*
 * Supplies an AdapterView with one row per FBUltEntity, each row showing that entity's fbUserName
 * in the tv_fb_name TextView of the aas_fblist_item layout. Rows are recycled, and a ViewHolder
 * stored as the row's tag keeps the TextView, so findViewById runs only when a row is first
 * inflated.
 */
package com.fenbenix.sdk.account.third.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.third.ult.FBUltEntity;

import java.util.List;

/**
 * 显示Facebook用户名列表的适配器
 */
public class FBListWindowAdapter extends BaseAdapter {

    private Context mContext;

    private List<FBUltEntity> mData;

    private LayoutInflater mInflater;

    public FBListWindowAdapter(Context context, List<FBUltEntity> entitys){
        mContext = context;
        // The list is kept by reference, so changes made to it appear after notifyDataSetChanged.
        mData = entitys;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        if (mData != null){
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the FBUltEntity; the entity for a row is the
        // list element at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            //通过LayoutInflater实例化布局
            convertView = mInflater.inflate(R.layout.aas_fblist_item, null);
            //实例化控件
            holder.tvName = convertView.findViewById(R.id.tv_fb_name);
            //保存控件
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position lies within 0 to getCount() - 1, so the list is non-null here.
        FBUltEntity entity = mData.get(position);
        holder.tvName.setText(entity.getFbUserName());

        return convertView;
    }

    //定义一个ViewHolder，防止重复调用findViewById
    final class ViewHolder{
        public TextView tvName;
    }

}
