/*
 * Shows FAQ category names as a grid of check-box tiles, with at most one tile checked. The
 * constructor turns each FaqTypeItem's type into a ChoseFaqItem whose id is its index, marking the
 * one at the given default index as checked. A tap reports the position to the listener, then
 * moves the checked mark to that tile and redraws. Each bind colours the tile's mutated background
 * with the UI colour when checked, or grey otherwise.
 */
package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class CssTextGridViewAdapter extends BaseAdapter {
    private List<ChoseFaqItem> data;
    private List<FaqTypeItem> faqs;
    private Context mContext;
    private GridViewItemClickListener mListener;

    public CssTextGridViewAdapter(Context context, int default_select_index, List<FaqTypeItem> typeItems, GridViewItemClickListener listener) {
        mContext = context;
        faqs = typeItems;
        // getData reads faqs, so faqs must be assigned before this call.
        getData(default_select_index);
        mListener = listener;
    }

    public interface GridViewItemClickListener {
        void onGridItemClick(int index);
    }

    private void getData(int default_select_index) {
        List<String> tagInfo = getTags();
        data = new ArrayList<ChoseFaqItem>();
        for (int i = 0; i < tagInfo.size(); i++) {
            ChoseFaqItem item = new ChoseFaqItem(i, tagInfo.get(i));
            // An index outside 0..size-1, such as -1, leaves every tile unchecked.
            if (default_select_index == i)
                item.checked = true;
            data.add(item);
        }
    }

    /**
     * Returns an empty list when faqs is null or empty, which gives a grid of zero tiles.
     */
    private List getTags() {
        if (faqs != null && faqs.size() > 0) {
            List<String> names = new ArrayList<String>();
            for (FaqTypeItem faq : faqs)
                names.add(faq.type);
            return names;
        }
        return new ArrayList<String>();

    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.css_gridview_faqtag_item, parent, false);
            holder = new ViewHolder();
            holder.content = convertView
                    .findViewById(R.id.css_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChoseFaqItem choseItem = data.get(position);
        holder.content.setText(choseItem.name);
        // A fresh default background is set on every bind, so the recolouring below never starts
        // from a recycled tile's colours.
        holder.content.setBackground(mContext.getResources().getDrawable(R.drawable.css_qa_type_bg_default));
        // Both states use white text; only the fill and border change.
        if (choseItem.checked != false) {
            holder.content.setChecked(true);
            changeBgColor(GlobalData.getUiColor(), GlobalData.getUiColor(), holder.content);
            holder.content.setTextColor(Color.WHITE);
        } else {
            holder.content.setChecked(false);
            changeBgColor(mContext.getResources().getColor(R.color.css_color_text_gray), mContext.getResources().getColor(R.color.css_color_text_gray), holder.content);
            holder.content.setTextColor(Color.WHITE);
        }

        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener hears the tap first, and the checked mark moves afterwards.
                mListener.onGridItemClick(position);
                refreshData(choseItem);
            }
        });

        return convertView;
    }

    private void refreshData(ChoseFaqItem check) {
        for (ChoseFaqItem choseItem : data) {
            // ids are list indexes and therefore unique, so only the tapped tile ends up checked.
            if (check.id != choseItem.id) {
                choseItem.checked = false;
            } else {
                choseItem.checked = true;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox content;
    }

    class ChoseFaqItem {
        int id;
        String name;
        boolean checked;

        ChoseFaqItem(int id, String value) {
            this.id = id;
            this.name = value;
        }
    }

    private void changeCheckBoxStyle() {
    }

    private void changeBgColor(int bgColor, int frameColor, CheckBox topicButton) {
        // The cast requires the background set in getView to be a GradientDrawable; any other
        // drawable type throws ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) topicButton.getBackground();
        if (bgShape != null) {
            // Each cell gets its own copy of the shared drawable state before it is recoloured.
            bgShape.mutate();
            // The border is 1 pixel wide, in the given frame colour.
            bgShape.setStroke(1, frameColor);
            bgShape.setColor(bgColor);
        } else {
            LogUtils.i("no GradientDrawable ");
        }
    }

}
