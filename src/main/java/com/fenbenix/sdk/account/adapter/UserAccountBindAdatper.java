/*
 * Binds a list of UserBindData to RecyclerView rows that show text, a status and an icon. Divider
 * lines are drawn so the items can sit in a two-column grid or a single column. A row click passes
 * the item and its accountMode to the inherited onItemClick callback when one is set. Data arrives
 * through setDataList, and with no list the adapter reports zero items.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.adapter.UserBindData;

import java.util.List;

public class UserAccountBindAdatper extends BaseAdapter<UserAccountBindAdatper.ViewHolder> {

    List<UserBindData> dataList;

    public UserAccountBindAdatper(Context context) {
        super(context);
    }

    /**
     * This compares references, so only a different list object triggers notifyDataSetChanged.
     * Passing the current list again does nothing, even after its contents have changed.
     */
    public void setDataList(List<UserBindData> datalist) {
        if(dataList != datalist) {
            this.dataList = datalist;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = getInflater().inflate(R.layout.aas_item_user_account_bind_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder showing whatever it was last bound
        // to.
        if(dataList != null && dataList.size() > position) {
            holder.bindItemViewData(dataList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
         ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
        void bindItemViewData(final UserBindData data, int position) {
            // The tag always holds the data from the latest bind. The click handler reads the tag
            // first and falls back to the captured data only if the tag is not a UserBindData.
            itemView.setTag(data);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClick != null) {
                        Object tagObj = v.getTag();
                        UserBindData bindData = data;
                        if(tagObj instanceof UserBindData) {
                            bindData = (UserBindData) tagObj;
                        }

                        onItemClick.onItemClick(bindData, bindData.accountMode);
                    }
                }
            });

            // In grid mode the even positions form the left column and get a right divider. With
            // four grid items, positions 0 and 2 show it and 1 and 3 do not. In a single column no
            // item shows it.
            boolean bShowRightLineView = data.isgrid && position % 2 == 0;
            View rightLineView = itemView.findViewById(R.id.aas_guest_bind_item_right_line);
            rightLineView.setVisibility(bShowRightLineView ? View.VISIBLE : View.GONE);

            // Position 0 always gets a top line. Position 1 gets one only in grid mode, as the
            // second cell of the first row, and every later item gets none.
            boolean bShowTopLineView = true;
            if(position != 0) {
                bShowTopLineView = data.isgrid && position == 1;
            }
            View topLineView = itemView.findViewById(R.id.aas_guest_bind_item_top_line);
            topLineView.setVisibility(bShowTopLineView ? View.VISIBLE : View.GONE);

            TextView textView = itemView.findViewById(R.id.aas_guest_bind_item_text);
            textView.setText(data.text);

            TextView statusTextView = itemView.findViewById(R.id.aas_guest_bind_item_status_text);
            statusTextView.setText(data.status);

            ImageView imageView = itemView.findViewById(R.id.aas_account_bind_flag_icon);
            imageView.setImageResource(data.iconid);

        }
    }
}
