/*
 * Shows the feedback submission screen: it first fetches the list of question types, then builds a
 * type grid, title bar and submit button on top of the text box and picture picker set up by
 * FeedBaseActivity. Tapping a grid item sets selectedQaType. Picture uploads made by the base
 * class fill picNames, and deleting a picture moves its entry into cancelPics. Submitting sends
 * the trimmed text, the type and those lists through BusinessRequest.feedBackN. A response whose
 * message is SUCCESS opens SubmitSuccessActivity, clears the inputs and finishes this screen. The
 * shared mLoading flag blocks a second submit and the back key while a request runs.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.CssTextGridViewAdapter;
import com.zaldavan.sdk.cservice.adapter.GridImageAdapter;
import com.zaldavan.sdk.cservice.adapter.RecommendQaAapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CssRoundBtn;

import java.util.List;

import org.json.JSONObject;

public class FeedBackActivity extends FeedBaseActivity implements CssTextGridViewAdapter.GridViewItemClickListener,
        GridImageAdapter.picDeleteListener, RecommendQaAapter.RecommendQAItemClickListener {

    private GridView mGridView;
    private List<FaqTypeItem> typeItems;
    private CssTextGridViewAdapter mGridAdapter;

    /**
     * Defaults to "1" until a grid item is tapped. feedBack passes it to Integer.parseInt, so
     * every FaqTypeItem id must be a decimal integer or the submit throws NumberFormatException.
     */
    private String selectedQaType = "1";
    private LinearLayout subLoadingView;
    private CssRoundBtn feedbackBtn;

    private LinearLayout rootLl;
    private RelativeLayout contentRoot;
    private RelativeLayout titleTvRoot;

    private RecommendQaAapter recommendQaAapter;
    private List<FaqItem> faqList;

    /**
     * Set only by showSubLoading and hideSubLoading. It is separate from the base mLoading, so it
     * neither blocks submission nor blocks the back key.
     */
    public boolean mSubLoading;

    /**
     * Read from shared preferences with a default of true, so it is true until that preference is
     * stored as false.
     */
    private boolean hasShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Autofill is turned off for the whole window on API 26+ before super.onCreate inflates
        // the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the base class has by then set the content view and
        // found the loading views that showLoading uses.
        initData();
    }

    private void initData() {
        showLoading();
        BusinessRequest.getSubmitFaqTypeList(new RequestCallback<List<FaqTypeItem>>() {
            @Override
            public void onSuccess(List<FaqTypeItem> items) {
                hideLoading();
                FeedBackActivity.this.typeItems = items;

                // A null or empty type list shows a system error and returns, so initView never
                // runs and the submit button never gets a click listener.
                if (null == typeItems || typeItems.size() <= 0) {
                    showError(getResources().getString(R.string.css_string_system_error));
                    return;
                }

                // initView touches views, so it is posted to the UI thread rather than assuming
                // the callback already runs there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initView();
                    }
                });
            }

            @Override
            public void onFail(String message, int code) {
                hideLoading();
                showError(message);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_feed_back;
    }

    /**
     * This is a private method separate from the base class's private initView, which already ran
     * in onCreate. This one runs only once the type list has arrived.
     */
    private void initView() {
        mGridView = findViewById(R.id.css_faqtag_gridView);
        feedbackBtn = findViewById(R.id.css_btn_submit_qa);
        // The adapter gets the same typeItems list that onGridItemClick indexes, so grid positions
        // match list indices.
        mGridAdapter = new CssTextGridViewAdapter(this, 0, typeItems, this);
        mGridView.setAdapter(mGridAdapter);

        hideTitleBack();
        showTitleName(R.string.css_text_submit_qa);
        showTitleClose();
        subLoadingView = findViewById(R.id.listview_loading);
        rootLl = findViewById(R.id.css_feedback_root);

        feedbackBtn.changeBgColor(GlobalData.getUiColor(), GlobalData.getUiColor());

        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedBack();
            }
        });

        recommendQaAapter = new RecommendQaAapter(FeedBackActivity.this, this);

        //初始化数据
        checkSpHelper();
        // checkSpHelper runs first so that spHelper is ready before it is read.
        hasShow = spHelper.getBooleanWithDefault(Constants.RECOMMENDED_QA_SHOW, true);


        // mSelectedPicsAdapter was created in the base onCreate, so it is non-null here.
        // Registering this class routes picture deletions to deleted().
        mSelectedPicsAdapter.setPicDeleteListener(this);

        contentRoot = findViewById(R.id.css_feedback_et_root);
        contentRoot.setBackgroundColor(GlobalData.getUiAlphaColor());

    }


    /**
     * 隐藏顶部左侧返回键
     */
    private void hideTitleBack() {
        // The back arrow is hidden but still wired to finish; on this screen the close button on
        // the right is the visible way out.
        titleBack = findViewById(R.id.css_title_back);
        titleBack.setVisibility(View.GONE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置标题
     */
    private void showTitleName(@StringRes int str) {
        titleTvRoot = findViewById(R.id.rl_titile_text);
        titleTvRoot.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.css_title_tv)).setText(getResources().getString(str));
    }

    /**
     * 设置标题右侧关闭键
     */
    private void showTitleClose() {
        RelativeLayout titleClose = findViewById(R.id.css_title_close);
        titleClose.setVisibility(View.VISIBLE);
        titleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交反馈
     */
    private void feedBack() {
        // The empty-content check comes first, so its toast appears even while a request is
        // pending. The mLoading check then drops taps while an upload or an earlier submit is
        // still running.
        if (isContentEmpty()) {
            return;
        }

        if (mLoading == true) {
            return;
        }

        showLoading();

        // The call sends the names returned by the last upload, the names of removed pictures, the
        // chosen type and the trimmed text. The two empty strings are passed as they stand.
        BusinessRequest.feedBackN(this,
                "",
                picNames,
                videoNames,
                cancelPics,
                Integer.parseInt(selectedQaType),
                "",
                etFeedbackContent.getText().toString().trim(),
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String message = jsonObject.optString("message");
                                    // optString returns an empty string when the key is missing,
                                    // so a response without a message is treated as a failure and
                                    // shows showError(0).
                                    if (!message.equals("SUCCESS")) {
                                        showError(0);
                                        return;
                                    }

                                    // The raw response string goes to the success screen.
                                    // clearData empties the text and the three lists before this
                                    // screen finishes.
                                    Intent intent = new Intent(FeedBackActivity.this, SubmitSuccessActivity.class);
                                    intent.putExtra("result", result);
                                    startActivity(intent);
                                    clearData();
                                    finish();
                                } catch (Exception e) {
                                    // A response that is not valid JSON lands here and shows the
                                    // exception's message.
                                    showError(e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String message, int errCode) {
                        hideLoading();
                        showError(errCode);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // On close, sensor-landscape orientation is requested again if the global flag is set, and
        // the content view's padding is reset to zero.
        if (GlobalData.getIsSensorLand()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
        super.onDestroy();
    }

    public void showSubLoading() {
        this.mSubLoading = true;
    }

    public void hideSubLoading() {
        this.mSubLoading = false;
    }

    @Override
    public void showLoading() {
        // 上传图片加载中...
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        // 隐藏图片加载中...
        super.hideLoading();
    }

    @Override
    public void onItemClick(int position, FaqItem item) {
        Intent intent = new Intent(FeedBackActivity.this, FaqDetailActvity.class);
        intent.putExtra(Constants.KEY_RECOMMEND_ID, item.id);
        startActivity(intent);
    }


    /**
     * The position indexes typeItems; the last tap wins, and nothing is chosen by a tap until the
     * user taps.
     */
    @Override
    public void onGridItemClick(int position) {
        selectedQaType = typeItems.get(position).getId();
    }

    /**
     * The position is used as an index into picNames, so adapter order and upload order must
     * match. The entry is recorded in cancelPics first, then removed from picNames by value, which
     * removes its first equal entry.
     */
    @Override
    public void deleted(int position) {
        cancelPics.add(picNames.get(position));
        if (picNames.contains(picNames.get(position))) {
            picNames.remove(picNames.get(position));
        }
    }
}
