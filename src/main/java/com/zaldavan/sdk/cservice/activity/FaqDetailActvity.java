/*
 * Shows one FAQ answer fetched by its id and lets the user rate whether it helped. The id, the
 * title and an optional question id arrive as intent extras. initData requests the detail, and a
 * non-empty answer is shown either as plain text or, for any other format, loaded into the web
 * view as a URL. A private Handler animates a progress bar in steps driven by the web view's load
 * callbacks, and shares its target value with them. Rating goes through evaluate, whose outcome
 * depends on the answer and on whether a question id was supplied: it may return a result to the
 * caller, turn a button into a feedback entry, or close the screen.
 */
package com.zaldavan.sdk.cservice.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqDetail;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.ToastHelper;
import com.zaldavan.sdk.cservice.view.CssQDWebView;
import com.zaldavan.sdk.cservice.view.CssRoundBtn;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;

/**
 * faq 答案详情
 */
public class FaqDetailActvity extends AbstractBaseActivity {
	private TextView answerTv;
	private RelativeLayout bottomBtnLl;
	private CssRoundBtn solve;
	private CssRoundBtn unsolve;
	private TextView bottomHintTv;
	private String recommendId;
	private String faqName;
	/**
	 * initExtraData overwrites this default with the extra, which is null when absent; every check
	 * uses TextUtils.isEmpty, which treats null and "" alike.
	 */
	private String quId = "";

    private CssQDWebView webView;

	private LinearLayout loadingLl;
	private FaqDetail detail;

    private ProgressBar mProgressBar;
    /**
     * Set false whenever a progress step starts and true once the bar is hidden.
     */
    private boolean mIsPageFinished = false;
    private boolean mNeedDecodeUrl = false;
    /**
     * Message codes for ProgressHandler; arg1 carries the target progress and arg2 the animation
     * duration in milliseconds.
     */
    private static final int PROGRESS_PROCESS = 0; // 启动进度条
    private static final int PROGRESS_GONE = 1;    // 隐藏进度条
    private ProgressHandler mProgressHandler;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initExtraData() {
		recommendId = getIntent().getStringExtra(Constants.KEY_RECOMMEND_ID);
		faqName = getIntent().getStringExtra(Constants.KEY_RECOMMEND_NAME);
		quId = getIntent().getStringExtra(Constants.KEY_QU_ID);
	}

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_faq_detail_actvity;
	}

	@Override
	public void initView() {
		super.initView();
		showTitleClose(true);
		// Titles of 60 or more characters get a single newline after the 60th character, e.g. a
		// 75-character name becomes 60 characters, "\n", then 15; a 130-character name still puts
		// 70 on its second line.
		if (faqName.length() >= 60) {
			String firstLine = faqName.substring(0, 60);
			String rest = faqName.substring(60, faqName.length());
			faqName = firstLine + "\n" + rest;
		}
		showTitleName(true, faqName);
		answerTv = findViewById(R.id.css_answer);
		// Lets a long plain-text answer scroll inside the TextView.
		answerTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The answer and rating buttons start hidden; requestData's callback reveals only the ones
		// that fit the result.
		answerTv.setVisibility(View.GONE);
		unsolve = findViewById(R.id.css_rl_unsolveqa);
		bottomHintTv = findViewById(R.id.css_hint);
		bottomBtnLl = findViewById(R.id.css_bottom_rl);
		bottomBtnLl.setVisibility(View.GONE);
		unsolve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				evaluate(false);
			}
		});
		solve = findViewById(R.id.css_rl_solveqa);
		solve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				evaluate(true);
			}
		});

        mProgressBar = findViewById(R.id.progress_bar);
        mProgressHandler = new ProgressHandler();
		loadingLl = findViewById(R.id.css_loading_layout);

		webView = findViewById(R.id.css_web);
		// Stays hidden unless showStyle takes the non-text path.
		webView.setVisibility(View.GONE);
	}

    /**
     * The url passed in is the detail's content string itself, loaded as a URL.
     */
    private void initWebView(String url) {
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Only moves the bar forward: a report at or below the current target is dropped,
                // and each accepted report animates over 100 ms.
                if (progress > mProgressHandler.mDstProgressIndex) {
                    // 网页的进度大于当前ProgressBar的目标进度时，刷新进度条
                    sendProgressMessage(PROGRESS_PROCESS, progress, 100);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
                // 非全屏播放
                callback.onCustomViewHidden();
            }
        });
        webView.setWebViewClient(new QMUIWebViewClient(false, true) {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A target of 0 means nothing has started since the last reset, so the bar is
                // kicked to 30 over 500 ms.
                if (mProgressHandler.mDstProgressIndex == 0) {
                    // 网页开始加载但进度条没有启动, 快速启动进度条
                    sendProgressMessage(PROGRESS_PROCESS, 30, 500);
                }
            }

            @Override
            public void onPageFinished(WebView view,
                                       final String url) {
                super.onPageFinished(view, url);
                // Hides at once; PROGRESS_GONE also resets the target to 0, so the next page start
                // gets the quick kick again.
                sendProgressMessage(PROGRESS_GONE, 100, 0);
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(url);
    }

    /**
     * Callbacks only queue a step here; ProgressHandler applies it when it processes the message,
     * so the bar and animator are touched from the handler's thread.
     */
    private void sendProgressMessage(int action, int progress, int duration) {
        Message msg = new Message();
        msg.what = action;
        msg.arg1 = progress;
        msg.arg2 = duration;
        mProgressHandler.sendMessage(msg);
    }

	@Override
	public void initData() {
		requestData();
	}

	/**
	 * Posts to the UI thread so request callbacks can call it; isShown is also false when a parent
	 * view is hidden.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loadingLl.isShown()) {
					loadingLl.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingLl.isShown()) {
					loadingLl.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * On success with isHelp true: thanks text, buttons hidden, a toast when there is no question
	 * id or a result for the caller otherwise, then finish. With isHelp false and no question id
	 * the screen stays, shows the no-help hint, hides the solve button and restyles the other as
	 * feedback; with a question id it toasts and finishes.
	 */
	private void evaluate(final boolean isHelp) {
		showLoading();
		BusinessRequest.evaluateFqa(recommendId, isHelp, new RequestCallback<String>() {

			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						if (isHelp) {
							bottomHintTv.setText(R.string.css_string_thanks_for_evaluate);
							bottomBtnLl.setVisibility(View.GONE);
							if (TextUtils.isEmpty(quId)) {
								ToastHelper.showShortToastCenter(
										getResources().getString(R.string.css_string_thanks_for_evaluate));
							} else {
								backToSubmitSuccess(isHelp);
							}
							finish();
						} else {
							if (TextUtils.isEmpty(quId)) {
								bottomHintTv.setText(R.string.css_text_hint_nohelp);
								bottomBtnLl.setVisibility(View.VISIBLE);
								solve.setVisibility(View.GONE);
								showFeedback();
							} else {
								ToastHelper.showShortToastCenter(
										getResources().getString(R.string.css_string_thanks_for_evaluate));
								finish();
							}
						}
					}
				});

			}

			@Override
			public void onFail(String why, int code) {
				hideLoading();
				showError(code);
			}
		});
	}

	/**
	 * Restyles the unsolve button in place and replaces its listener, so the next tap opens
	 * FeedBackActivity and closes this screen instead of sending another rating.
	 */
	private void showFeedback() {
		unsolve.setBackground(getResources().getDrawable(R.drawable.css_shape_rounded_bg_whitesolied_blueline));
		unsolve.changeBgColor(GlobalData.getUiColor(), GlobalData.getUiColor());
		unsolve.setText(getResources().getString(R.string.css_string_feedback_new));
		unsolve.changeTextColor(Color.WHITE);
		unsolve.setImgVisible(View.GONE);
		unsolve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FaqDetailActvity.this, FeedBackActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The intent is never started; it only carries the rating as result data, with
	 * REQUESTCODE_SUBMITSUCCESS_FQADETAIL as the result code, and the finish() that follows in
	 * evaluate hands it back.
	 */
	private void backToSubmitSuccess(boolean isHelp) {
		Intent intent = new Intent(this, SubmitSuccessActivity.class);
		intent.putExtra(Constants.KEY_DETIAL_EVALUATE_RESULT, isHelp);
		setResult(Constants.REQUESTCODE_SUBMITSUCCESS_FQADETAIL, intent);
	}

	/**
	 * A null result shows a system error; empty content keeps the answer and buttons hidden;
	 * otherwise showStyle picks the view and the rating buttons appear.
	 */
	private void requestData() {
		showLoading();
		BusinessRequest.getFaqDetail(this, recommendId, new RequestCallback<FaqDetail>() {

			@Override
			public void onSuccess(final FaqDetail result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						if (result == null) {
							showError(getResources().getString(R.string.css_string_system_error));
							return;
						}
						detail = result;
						if (!TextUtils.isEmpty(detail.content)) {
							showStyle(detail.format);
							bottomBtnLl.setVisibility(View.VISIBLE);
						} else {
							answerTv.setVisibility(View.GONE);
							bottomBtnLl.setVisibility(View.GONE);
						}
					}
				});

			}

			@Override
			public void onFail(String why, int code) {
				hideLoading();
				showError(code);
			}
		});
	}

	/**
	 * Only the exact string "text" uses the TextView; any other format sends the content to the
	 * web view as a URL.
	 */
	private void showStyle(String format) {
		if (format.equals("text")) {
			answerTv.setText(detail.content);
			answerTv.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			answerTv.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
            initWebView(detail.content);
		}
	}

    /**
     * Its mDstProgressIndex is also read by the web callbacks to decide whether to send a new
     * step.
     */
    private class ProgressHandler extends Handler {
        private ObjectAnimator mAnimator;
        private int mDstProgressIndex;
        private int mDuration;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_PROCESS:
                    mIsPageFinished = false;

                    mDstProgressIndex = msg.arg1;
                    mDuration = msg.arg2;

                    mProgressBar.setVisibility(View.VISIBLE);
                    // Cancelling first keeps a single animator on the bar, so the new one starts
                    // from the bar's current value.
                    if (null != mAnimator && mAnimator.isRunning()) {
                        mAnimator.cancel();
                    }
                    mAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", mDstProgressIndex);
                    mAnimator.setDuration(mDuration);
                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            int currentProgress = mProgressBar.getProgress();
                            // Only a run that ends at 100 schedules the hide, 500 ms later; a
                            // lower end leaves the bar visible for the next step.
                            if (currentProgress == 100) {
                                sendEmptyMessageDelayed(PROGRESS_GONE, 500);
                            }
                        }
                    });
                    mAnimator.start();
                    break;

                case PROGRESS_GONE:
                    // Back to 0 so onPageStarted treats the next load as a fresh start.
                    mDstProgressIndex = 0;
                    mDuration = 0;
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.GONE);
                    if (null != mAnimator && mAnimator.isRunning()) {
                        mAnimator.cancel();
                    }
                    // Leaves an idle, listener-free animator at 0 in place of the previous one.
                    mAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 0);
                    mAnimator.setDuration(0);
                    mAnimator.removeAllListeners();
                    mIsPageFinished = true;
                    break;
                default:
                    break;
            }
        }
    }

}
