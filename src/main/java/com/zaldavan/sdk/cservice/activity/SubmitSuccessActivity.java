/*
 * Shows the outcome of a submitted feedback and pages through the FAQs the server matched to it.
 * The result JSON arrives as an intent extra: initExtraData parses its data object into faqs and
 * keeps its id as feedbackId, and initData shows the first page of up to four FAQs. Tapping the
 * refresh row moves freashNum to the next page, wrapping back to the first after the last. Tapping
 * a FAQ opens its detail screen for a result, and when that result asks for it, the feedback is
 * marked finished on the server and the screen closes.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.SimpleTextGridViewAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitSuccessActivity extends AbstractBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    /**
     * The page currently bound to the adapter, taken with subList from faqs, so grid positions
     * index this page, not faqs.
     */
    private List<FaqItem> subList;
    List<FaqItem> faqs = new ArrayList<>();
    private LinearLayout faqRoot;
    private LinearLayout loadingView;
    private LinearLayout refreshRoot;
    private TextView submitResult;
    private TextView refreshText;
    private AbsListView relativeFaqsView;

    private String feedbackResult;
    private String feedbackId = "";
    /**
     * 1-based number of the page getFaqList returns next; each page covers faqs indexes
     * 4*(freashNum-1) up to 4*freashNum.
     */
    private int freashNum = 1;
    private SimpleTextGridViewAdapter gridViewAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_submitsuccess;
    }


    @Override
    public void initView() {
        super.initView();
        showTitleClose(true);
        relativeFaqsView = findViewById(R.id.css_faqs_list);
        loadingView = findViewById(R.id.css_loading_layout);
        relativeFaqsView.setOnItemClickListener(this);
        refreshRoot = findViewById(R.id.css_refreashqa_root);
        refreshRoot.setVisibility(View.INVISIBLE);
        refreshRoot.setOnClickListener(this);
        faqRoot = findViewById(R.id.css_recommandqa_root);
        submitResult = findViewById(R.id.css_submitsuccess_result);
        submitResult.setTextColor(GlobalData.getUiColor());
        refreshText = findViewById(R.id.css_refreashqa_tv);
        refreshText.setTextColor(GlobalData.getUiColor());
    }

    @Override
    public void initData() {
        // With no matched FAQs the whole recommendation block is removed with GONE, so no empty
        // grid or refresh row shows.
        if (faqs != null && faqs.size() > 0) {
            faqRoot.setVisibility(View.VISIBLE);
            subList = getFaqList();
            if (subList != null && subList.size() > 0) {
                // The refresh row appears only when a second page exists; exactly four FAQs fill
                // one page and keep it hidden.
                if (faqs.size() > 4) {
                    refreshRoot.setVisibility(View.VISIBLE);
                }
                gridViewAdapter = new SimpleTextGridViewAdapter(this, subList);
                relativeFaqsView.setAdapter(gridViewAdapter);
            }
        } else {
            faqRoot.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initExtraData() {
        faqs.clear();
        Intent intent = getIntent();
        feedbackResult = intent.getStringExtra("result");
        // A null or malformed result or a missing matchFaqs array is only logged; feedbackId then
        // stays empty and faqs keeps any items added before the failure.
        try {
            JSONObject obj = new JSONObject(feedbackResult);
            if (obj.has("data")) {
                JSONObject dataObj = obj.getJSONObject("data");
                JSONArray inArray = dataObj.getJSONArray("matchFaqs");
                feedbackId = dataObj.optString("id");
                for (int i = 0; i < inArray.length(); i++) {
                    JSONObject faqobj = inArray.getJSONObject(i);
                    FaqItem item = new FaqItem();
                    item.parseJsonString(faqobj);
                    faqs.add(item);
                }
            } else {
                LogUtils.i("error in json");
            }
        } catch (Exception e) {
            LogUtils.i("error in json " + e.getMessage());
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        goToDetailWithResult(position);
    }

    private void goToDetailWithResult(int position) {
        Intent faqIntent = new Intent(this, FaqDetailActvity.class);
        // position comes from the grid showing subList, so it is looked up there rather than in
        // faqs.
        faqIntent.putExtra(Constants.KEY_RECOMMEND_ID, subList.get(position).id);
        faqIntent.putExtra(Constants.KEY_RECOMMEND_NAME, subList.get(position).title);
        faqIntent.putExtra(Constants.KEY_QU_ID, feedbackId);
        startActivityForResult(faqIntent, Constants.REQUESTCODE_SUBMITSUCCESS_FQADETAIL);
    }

    @Override
    public void onClick(View view) {
        // Moves the grid to the next page of FAQs and redraws it with the same adapter.
        if (view.getId() == R.id.css_refreashqa_root) {
            subList = getFaqList();
            gridViewAdapter.setData(subList);
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the next page and advances freashNum. With 8 FAQs, call 1 returns 0..4 and sets 2,
     * and call 2 returns 4..8 and sets 3. Call 3 sees 8 < 12 and 4*2 == 8, so it resets to 1 and
     * recurses to return 0..4 again. With 6 FAQs the second call returns the short page 4..6 and
     * resets to 1.
     */
    public List getFaqList() {
        List tempList;
        if (faqs.size() >= 4 * freashNum) {
            tempList = faqs.subList(4 * (freashNum - 1), 4 * freashNum);
            freashNum++;
        } else {
            // The previous page ended exactly at the end of faqs, so this page would be empty;
            // restart from page one instead. The recursion stops after one step only while faqs is
            // non-empty.
            if (4 * (freashNum - 1) == faqs.size()) {
                freashNum = 1;
                return getFaqList();
            }
            tempList = faqs.subList(4 * (freashNum - 1), faqs.size());
            freashNum = 1;
        }
        return tempList;
    }

    private void commitFinish() {
        showLoading();
        // onSuccess does its UI work on the UI thread; onFail relies on hideLoading posting to the
        // UI thread itself.
        BusinessRequest.fqaFinish(feedbackId, new RequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finish();
                        ToastHelper.showShortToastCenter(getResources().getString(R.string.css_string_thanks_for_evaluate));
                    }
                });
            }

            @Override
            public void onFail(String reason, int code) {
                hideLoading();
                showError(code);
            }
        });
    }


    private void hideLoading() {
        // Posted with runOnUiThread so the request callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView.isShown())
                    loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showLoading() {
        if (!loadingView.isShown())
            loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Constants.REQUESTCODE_SUBMITSUCCESS_FQADETAIL:
                // The detail screen reports whether the evaluation should close this feedback;
                // when the extra is absent, nothing is sent.
                boolean needRatingUs = data.getBooleanExtra(Constants.KEY_DETIAL_EVALUATE_RESULT, false);
                if (needRatingUs) {
                    commitFinish();
                }
                break;
            default:
                LogUtils.w("Unexpected value: " + resultCode,
                        new IllegalStateException("Unexpected value: " + resultCode));
        }
    }
}
