/*
 * Binds a list of UserOperationData to RecyclerView rows that show text and an icon, with divider
 * lines arranged for either a two-column grid or a single column. A row click passes the item and
 * its type to the inherited onItemClick callback if one is set. Data arrives through setDataList,
 * and while no list is set the adapter reports zero items.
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
import com.fenbenix.sdk.account.data.adapter.UserOperationData;

import java.util.List;

public class UserManagerAdatper extends BaseAdapter<UserManagerAdatper.ViewHolder> {

    List<UserOperationData> dataList;

    public UserManagerAdatper(Context context) {
        super(context);
    }

    /**
     * This is a reference check, so only a new list object refreshes the view. Edits made to the
     * current list in place need their own notifyDataSetChanged call.
     */
    public void setDataList(List<UserOperationData> datalist) {
        if(dataList != datalist) {
            this.dataList = datalist;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = getInflater().inflate(R.layout.aas_item_user_manager_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position beyond the list leaves that holder's earlier content untouched.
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
        void bindItemViewData(final UserOperationData data, int position) {
            // The tag and the captured data come from the same bind, so the click handler sees the
            // row's current item either way.
            itemView.setTag(data);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClick != null) {
                        Object tagObj = v.getTag();
                        UserOperationData userOperationData = data;

                        if(tagObj instanceof UserOperationData) {
                            userOperationData = (UserOperationData) tagObj;
                        }

                        onItemClick.onItemClick(userOperationData, userOperationData.type);
                    }
                }
            });

            // In grid mode, positions 0, 2, 4 and so on draw a right divider that separates them
            // from the right column. For example, position 3 in a grid gets none.
            boolean bShowRightLineView = data.isgrid && position % 2 == 0;
            // These divider ids are the guest-bind ones, so aas_item_user_manager_view must
            // contain views with these ids for findViewById to find them.
            View rightLineView = itemView.findViewById(R.id.aas_guest_bind_item_right_line);
            rightLineView.setVisibility(bShowRightLineView ? View.VISIBLE : View.GONE);

            // The top line appears only on the first row: always at position 0, and also at
            // position 1 when isgrid is true.
            boolean bShowTopLineView = true;
            if(position != 0) {
                bShowTopLineView = data.isgrid && position == 1;
            }
            View topLineView = itemView.findViewById(R.id.aas_guest_bind_item_top_line);
            topLineView.setVisibility(bShowTopLineView ? View.VISIBLE : View.GONE);

            TextView textView = itemView.findViewById(R.id.aas_user_manager_item_text);
            textView.setText(data.text);

            ImageView imageView = itemView.findViewById(R.id.aas_user_manager_item_icon);
            imageView.setImageResource(data.iconid);
        }

    }
}
