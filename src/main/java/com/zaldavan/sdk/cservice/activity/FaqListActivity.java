/*
 * Searches FAQs by the keyword typed into the title search box, lists the matches and opens the
 * detail screen for a tapped entry. Nothing loads at start; each confirm tap trims the text and
 * issues one request, whose result replaces faqList and the adapter or shows the no-data view. A
 * loading flag set during the request makes the back key do nothing until a response arrives.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.SimpleTextGridViewAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqItem;

import java.util.List;

public class FaqListActivity extends AbstractBaseActivity {
	private List<FaqItem> faqList;
	private LinearLayout loadingRoot;
	private boolean mLoading;

	private AbsListView contentView;
	private EditText etSearch;
	private TextView cancelSearch, confirmSearch;
	private SimpleTextGridViewAdapter gridViewAdapter;
	private TextView nodataView;

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_faqlist;
	}

	@Override
	public void initView() {
		super.initView();
		showTitleBack(true);
		showTitleLargeSearch(true);
		// isLand picks which list view in the layout is used; both are handled through
		// AbsListView.
		if (isLand) {
			contentView = findViewById(R.id.css_faqs_list);
		} else {
			contentView = findViewById(R.id.css_recommedfaq_listView);
		}
		loadingRoot = findViewById(R.id.css_loading_layout);
		etSearch = findViewById(R.id.css_title_search);
		cancelSearch = findViewById(R.id.css_title_search_cancel);
		confirmSearch = findViewById(R.id.css_title_search_confrim);
		nodataView = findViewById(R.id.css_nodata);
		cancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only clears the text; the list keeps the last results.
				etSearch.setText("");
			}
		});
		confirmSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed keyword is sent even when empty.
				String key = etSearch.getText().toString().trim();
				requestData(key);
			}
		});
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goToFaqDetail(position);
			}
		});
	}

	@Override
	protected void initExtraData() {

	}

	@Override
	public void initData() {
	}

	/**
	 * position indexes faqList, the same list given to the adapter, so rows match entries. No
	 * KEY_QU_ID is passed, so the detail screen reads a null question id and evaluates along its
	 * no-question-id paths.
	 */
	private void goToFaqDetail(int position) {
		Intent intent = new Intent(this, FaqDetailActvity.class);
		intent.putExtra(Constants.KEY_RECOMMEND_ID, faqList.get(position).id);
		intent.putExtra(Constants.KEY_RECOMMEND_NAME, faqList.get(position).title);
		startActivity(intent);
	}

	private void showEmptyView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!nodataView.isShown()) {
					nodataView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideEmptyView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (nodataView.isShown()) {
					nodataView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void requestData(String keyword) {
		showLoading();
		hideEmptyView();
		BusinessRequest.getFaqMatchList(keyword, new RequestCallback<List<FaqItem>>() {

			@Override
			public void onSuccess(final List<FaqItem> result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						faqList = result;
						// An empty list hides the list view and shows the no-data view instead of
						// building an adapter.
						if (result.isEmpty()) {
							showEmptyView();
							contentView.setVisibility(View.GONE);
							return;
						}
						contentView.setVisibility(View.VISIBLE);
						gridViewAdapter = new SimpleTextGridViewAdapter(FaqListActivity.this, faqList);
						contentView.setAdapter(gridViewAdapter);
					}
				});
			}

			@Override
			public void onFail(String why, int code) {
				showEmptyView();
				hideLoading();
				showError(code);
			}
		});
	}

	/**
	 * Unlike the empty-view helpers, these change visibility directly rather than posting to the
	 * UI thread.
	 */
	private void showLoading() {
		mLoading = true;
		loadingRoot.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		// The flag makes repeated hides a no-op.
		if (!mLoading) {
			return;
		}
		mLoading = false;
		loadingRoot.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be left while a search is
		// pending.
		if (mLoading && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
