/*
 * Loads the user's system messages from the server into a list and opens each one in a detail
 * screen. requestData shows a loading layout, during which the back key is swallowed, and on
 * success hands the list to a single adapter created on the first load. Text messages open a
 * native detail screen with id and title; any other type opens a web view with just the id. When a
 * detail screen returns a message id and change type, the matching entry's read status is updated
 * and the list redrawn.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.SystemMsgListAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;

import java.util.ArrayList;

public class SystemMsgActivity extends AbstractBaseActivity {

    private AbsListView aqsContentView;
    private SystemMsgListAdapter adapter;
    /**
     * True from showLoading until the posted hideLoading runs; onKeyDown reads it to block back
     * navigation while a request is in flight.
     */
    private boolean mLoading;
    private ArrayList<SystemMsgEntity> msgList;
    private LinearLayout loadingRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        showTitleName(true, getResources().getString(R.string.css_systemmsg));
        aqsContentView = findViewById(R.id.css_history_aqs);
        loadingRl = findViewById(R.id.css_loading_layout);
    }


    @Override
    public void initData() {
        requestData();
    }

    private void requestData() {
        showLoading();
        BusinessRequest.getSystemMsgList(new RequestCallback<ArrayList<SystemMsgEntity>>() {

            @Override
            public void onSuccess(final ArrayList<SystemMsgEntity> data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // An empty or null result only adds a toast; the list below is still
                        // replaced by it.
                        if (data == null || data.isEmpty()) {
                            ToastUtil.showToastTip(getApplicationContext(),
                                    R.string.css_string_history_empty, false);
                        }

                        msgList = data;
                        // The adapter and click listener are set up once; later loads reuse the
                        // adapter and only swap its data.
                        if (null == adapter) {
                            adapter = new SystemMsgListAdapter(SystemMsgActivity.this, msgList);
                            aqsContentView.setAdapter(adapter);
                            aqsContentView.setOnItemClickListener(
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                                int position,
                                                                long l) {
                                            goMsgDetail(position);
                                        }
                                    });
                        } else {
                            adapter.setDataList(msgList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFail(String reason, int code) {
                // hideLoading posts to the UI thread, so it can be called straight from this
                // callback.
                hideLoading();
                showError(code);
            }
        });
    }

    private void goMsgDetail(int index) {
        // index is the tapped position, which lines up with msgList because the adapter was given
        // this same list.
        SystemMsgEntity entity = msgList.get(index);
        if (null == entity) {
            showError(getResources().getString(R.string.css_string_system_error));
            return;
        }
        Intent intent = null;
        if (entity.type == SystemMsgDetailEntity.SystemMsgType.TEXT) {
            //text
            intent = new Intent(this, SystemMsgDetailActvity.class);
            intent.putExtra(Constants.KEY_DETAIL_ID, entity.id);
            intent.putExtra(Constants.KEY_DETAIL_NAME, entity.title);
        } else {
            intent = new Intent(this, CssWebExplorerActivity.class);
            intent.putExtra(Constants.KEY_DETAIL_ID, entity.id);
        }
        // onActivityResult checks the returned result code against this same constant.
        startActivityForResult(intent, Constants.SYSTEMMSG_RESULT_CODE);
    }

    @Override
    protected void initExtraData() {

    }

    /**
     * Called from the UI thread before the request starts, so it sets the view directly.
     */
    private void showLoading() {
        mLoading = true;
        loadingRl.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                loadingRl.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen cannot be left while the list is
        // loading; other keys pass through.
        if (mLoading && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other code are ignored.
        if (resultCode != Constants.SYSTEMMSG_RESULT_CODE) {
            return;
        }
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            String id = bundle.getString(Constants.KEY_ORDER_ID);
            String changeType = bundle.getString(Constants.KEY_ORDER_CHANGE_TYPE);
            // An id can only be matched once the list has loaded.
            if (msgList == null || msgList.isEmpty()) {
                return;
            }
            for (SystemMsgEntity entity : msgList) {
                if (entity.id.equals(id)) {
                    // Any change type other than the read constant marks the message unread.
                    if (changeType.equals(Constants.SYSTEM_MSG_READED)) {
                        entity.status = Constants.SYSTEM_MSG_READED;
                    } else {
                        entity.status = Constants.SYSTEM_MSG_UNREAD;
                    }
                    // Only the first entry with the matching id is updated before returning.
                    adapter.setDataList(msgList);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
