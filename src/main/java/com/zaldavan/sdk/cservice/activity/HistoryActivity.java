/*
 * Lists the player's support tickets from the server and opens the conversation of a tapped one.
 * The items list is shared by the click handler, the Rows adapter and onActivityResult, so list
 * view positions index it directly. initData replaces the list on the UI thread when the request
 * returns. onActivityResult changes the returned ticket's status in place, so its unread mark
 * clears without a reload.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's tickets; one with an unread reply is marked. A tapped ticket opens its
 * conversation, which reports back when it was read or closed.
 */
public class HistoryActivity extends AbstractBaseActivity {
    /**
     * Changed only on the UI thread, and kept in the order the server returned.
     */
    private final List<HistoryItem> items = new ArrayList<>();
    private final Rows rows = new Rows();
    private LinearLayout loadingLl;

    @Override
    protected void initExtraData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_history;
    }

    @Override
    public void initView() {
        super.initView();
        showTitleClose(false);
        showTitleBack(true);
        showTitleName(true, getResources().getString(R.string.css_string_feedback_history));
        loadingLl = findViewById(R.id.css_loading_layout);
        AbsListView list = findViewById(R.id.css_history_aqs);
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because the adapter shows them one to one.
                HistoryItem item = items.get(position);
                Intent intent = new Intent(HistoryActivity.this, ChatDetailActivity.class);
                intent.putExtra(Constants.KEY_DETAIL_ID, item.id);
                // Tells the conversation whether this ticket had an unread reply.
                intent.putExtra(Constants.KEY_IS_UNREAD, isUnread(item));
                // HISTORY_RESULT_CODE is used as the request code here. onActivityResult checks
                // the same constant as the result code, so the conversation must return it.
                startActivityForResult(intent, Constants.HISTORY_RESULT_CODE);
            }
        });
    }

    @Override
    public void initData() {
        // Stays shown until the request returns, whether it succeeds or fails.
        loadingLl.setVisibility(View.VISIBLE);
        BusinessRequest.getHistoryList(new RequestCallback<List<HistoryItem>>() {
            @Override
            public void onSuccess(final List<HistoryItem> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLl.setVisibility(View.GONE);
                        // An empty answer shows the toast and still clears and redraws the list.
                        if (result.isEmpty()) {
                            ToastUtil.showToastTip(getApplicationContext(), R.string.css_string_history_empty, false);
                        }
                        items.clear();
                        items.addAll(result);
                        rows.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(String message, int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLl.setVisibility(View.GONE);
                    }
                });
                showError(errorCode);
            }
        });
    }

    private static boolean isUnread(HistoryItem item) {
        // A ticket counts as unread only in the processed status; processed-read and closed do
        // not.
        return Constants.QA_STATUS_PROCESSED.equals(item.status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a plain back press, leaves the list as it is.
        if (resultCode != Constants.HISTORY_RESULT_CODE || data == null) {
            return;
        }
        // When the extra is missing, -1 matches no ticket. A missing change type counts as read
        // rather than closed.
        long id = data.getLongExtra(Constants.KEY_ORDER_ID, -1);
        int change = data.getIntExtra(Constants.KEY_ORDER_CHANGE_TYPE, -1);
        for (HistoryItem item : items) {
            if (item.id == id) {
                // Example: a conversation that returns ORDER_CHANGE_TO_CLOSED sets the ticket to
                // closed, and any other change sets it to processed-read. Either way isUnread
                // becomes false for it.
                item.status = change == Constants.ORDER_CHANGE_TO_CLOSED ? Constants.QA_STATUS_CLOSED
                        : Constants.QA_STATUS_PROCESSED_READ;
            }
        }
        rows.notifyDataSetChanged();
    }

    private class Rows extends BaseAdapter {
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
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when offered, so each call sets every view state for both
            // the unread and the read case.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(HistoryActivity.this).inflate(R.layout.css_gridview_history_faq_item, parent, false);
            HistoryItem item = items.get(position);
            boolean unread = isUnread(item);
            TextView content = row.findViewById(R.id.css_item_content);
            content.setText(item.title);
            // Unread rows take the product's UI colour from GlobalData for the text, its alpha
            // colour for the background, and show the message icon. Read rows use the gray
            // resources.
            content.setTextColor(unread ? GlobalData.getUiColor() : getResources().getColor(R.color.css_default_text_dark_gray));
            row.findViewById(R.id.css_iv_item_history_msg).setVisibility(unread ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.css_history_grideview_item_root).setBackgroundColor(unread ? GlobalData.getUiAlphaColor()
                    : getResources().getColor(R.color.css_cocor_bg_gray));
            return row;
        }
    }
}
