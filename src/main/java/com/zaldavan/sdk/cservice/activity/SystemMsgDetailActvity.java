/*
 * Shows one system message fetched by its id. initExtraData reads the id and name, initView hides
 * the web view and the bottom bar, and initData requests the message. show then fills in the title
 * and either the web view or the text view on the UI thread. Only a successful load sets the
 * result that reports the message read.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.view.CssQDWebView;

/**
 * A system message: its text, or its web page for an HTML message. Reading it marks it read on
 * the server, and the list is told so (result code 19).
 */
public class SystemMsgDetailActvity extends AbstractBaseActivity {
    /**
     * Message id from the opening intent; it is sent to the server and returned in the result.
     */
    private String msgId;
    private String msgName;

    @Override
    protected void initExtraData() {
        msgId = getIntent().getStringExtra(Constants.KEY_DETAIL_ID);
        msgName = getIntent().getStringExtra(Constants.KEY_DETAIL_NAME);
    }

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_faq_detail_actvity;
    }

    @Override
    public void initView() {
        super.initView();
        showTitleClose(true);
        // Without a name, the title stays hidden until the loaded message supplies one.
        showTitleName(msgName != null, msgName);
        findViewById(R.id.css_bottom_rl).setVisibility(View.GONE);
        // Hidden until a loaded message turns out to be HTML.
        findViewById(R.id.css_web).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        findViewById(R.id.css_loading_layout).setVisibility(View.VISIBLE);
        BusinessRequest.getSystemMsgDetail(msgId, new RequestCallback<SystemMsgDetailEntity>() {
            @Override
            public void onSuccess(final SystemMsgDetailEntity msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(msg);
                    }
                });
            }

            @Override
            public void onFail(String message, int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.css_loading_layout).setVisibility(View.GONE);
                    }
                });
                showError(errorCode);
            }
        });
    }

    private void show(SystemMsgDetailEntity msg) {
        findViewById(R.id.css_loading_layout).setVisibility(View.GONE);
        // The loaded title replaces the one from the intent.
        showTitleName(true, msg.title);
        if (msg.type == SystemMsgDetailEntity.SystemMsgType.HTML) {
            CssQDWebView web = findViewById(R.id.css_web);
            web.setVisibility(View.VISIBLE);
            // For an HTML message, the content is loaded as a URL, not as markup.
            web.loadUrl(msg.content);
        } else {
            ((TextView) findViewById(R.id.css_answer)).setText(msg.content);
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_ORDER_ID, msgId);
        intent.putExtra(Constants.KEY_ORDER_CHANGE_TYPE, Constants.SYSTEM_MSG_READED);
        // The result is set only here, so a failed load finishes with the default result and the
        // caller gets no read notice.
        setResult(Constants.SYSTEMMSG_RESULT_CODE, intent);
    }
}
