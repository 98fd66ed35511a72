/*
 * Shows one support work order as a chat thread and lets the user follow up, close or rate it from
 * the bottom bar. The order id from the launching intent drives requestData, which stores the
 * fetched detail, lays out the two bottom buttons through dealBottomRl and binds a fresh
 * ChatAdapter. The same two buttons change role with the order state: while the order is open,
 * left opens the follow-up panel and right closes the order; once closed but not yet rated, left
 * sends "not satisfied" and right sends "satisfied". Picked images are uploaded first, and the
 * returned names are sent at once as an image-only follow-up. Closing or reading the order is
 * reported back to the caller in finish.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.ChatAdapter;
import com.zaldavan.sdk.cservice.base.CSSErrors;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.Chat;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.glide.GlideCacheEngine;
import com.zaldavan.sdk.cservice.glide.GlideEngine;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.ToastHelper;
import com.zaldavan.sdk.cservice.view.CssRoundBtn;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatDetailActivity extends AbstractBaseActivity {

	private LinearLayout loadingView;
	
	private RelativeLayout chatContainerLl;
	private LinearLayout bottomLl;
	private TextView bottomHintTv;
	
	/**
	 * Falls back to 0 when the intent carries no id extra.
	 */
	private long detailId;
	/**
	 * Null until the first successful requestData, and leftClick, rightClick and dealBottomRl all
	 * read it without a check.
	 */
	private OrderDetail detail;
	
	private CssRoundBtn 
		leftBtnRoot,			// 选中追问
		rightBtnRoot;			// 确认解决
	
	// 这两个参数用户回调刷新列表
	private boolean 
		hasClosed,				// 判断是否关闭
		hasReaded;				// 判断是否阅读
	
	private ListView chatListview;
	private ChatAdapter chatAdapter;
	
	private RelativeLayout appendQuestionRl; 				// 追问布局
	private ImageView addPicsBtn;							// 添加图片(不超过三张)
	private EditText appendQaContent;						// 追问内容
	private TextView sendAppendQaBtn;						// 发送追问内容
	private boolean isShowAppenedQa; 						// 是否显示追问输入框
	private boolean isUnread;								// 未读跳转记录
	/**
	 * Handed to the picker as its preselection, replaced by the picker's result list, and cleared
	 * after a follow-up succeeds.
	 */
	private List<LocalMedia> selectedPics = new ArrayList<LocalMedia>();  	// 用户选择的图片和视频,最多三张
	/**
	 * Names returned by the upload call; they accumulate across uploads until clearData empties
	 * them after the next append or reload.
	 */
	private List<Picture> picNames = new ArrayList<Picture>();          // 图片名集合
	private List<Picture> videoNames = new ArrayList<Picture>();        // 视频名集合
	
	/**
	 * Copied from detail.type on every load and sent with each follow-up.
	 */
	private String selectedQaType; 						// 选中的问题类型
	
	private boolean hasChecked = false;					// 是否已经打开过追问视图
	
	/**
	 * Reads the launch extras; the unread flag defaults to false.
	 */
	@Override
	protected void initExtraData() {
		detailId = getIntent().getLongExtra(Constants.KEY_DETAIL_ID, 0);
		isUnread = getIntent().getBooleanExtra(Constants.KEY_IS_UNREAD, false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_chatdetail;
	}

	/**
	 * The follow-up panel starts hidden and is tinted with the global UI colour; only
	 * showAppenQuestView makes it visible.
	 */
	@Override
	public void initView() {
		super.initView();
		loadingView = findViewById(R.id.css_loading_layout);
		chatContainerLl = findViewById(R.id.css_detail_container);
		bottomLl = findViewById(R.id.css_question_detail_bottom_ll);
		bottomHintTv = findViewById(R.id.css_question_detail_hint);
		leftBtnRoot = findViewById(R.id.css_question_detail_left_btn);
		appendQuestionRl = findViewById(R.id.append_question_rl);
		appendQuestionRl.setVisibility(View.GONE);
		appendQuestionRl.setBackgroundColor(GlobalData.getUiColor());
		rightBtnRoot = findViewById(R.id.css_question_detail_right_btn);
		
		leftBtnRoot.changeBgColor(GlobalData.getUiColor(), GlobalData.getUiColor());
		leftBtnRoot.setOnClickListener(new View.OnClickListener() {
			// 点击左边的按钮
			@Override
			public void onClick(View v) {
				leftClick();
			}
		});
		
		chatListview = findViewById(R.id.css_question_chat_listview);
		rightBtnRoot.setOnClickListener(new View.OnClickListener() {
			// 点击右边的确认

			@Override
			public void onClick(View v) {
				rightClick();
			}
		});
		
		addPicsBtn = findViewById(R.id.css_detail_add_pics);     //添加图片
		addPicsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openGallery();
			}
		});
		appendQaContent = findViewById(R.id.css_detial_appendqa_content);
		sendAppendQaBtn = findViewById(R.id.css_detail_appendqa_send);
		sendAppendQaBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedBackWithString();
			}
		});
		
		showTitleBack(true);
		
	}

	@Override
	public void initData() {
		requestData();
	}
	
	/**
	 * 追问信息
	 */
	private void feedBackWithString(){
		// Blank or whitespace-only text sends nothing, so a text follow-up always has content;
		// image follow-ups go through feedBackWithPic instead.
		if (TextUtils.isEmpty(appendQaContent.getText().toString().trim())) {
			return ;
		}
		
		showLoading();
		final String content = appendQaContent.getText().toString().trim();
		// Any uploaded picture or video names still held are sent along with the text.
		BusinessRequest.feedBackN(this, String.valueOf(detailId), picNames, videoNames, new ArrayList<>(), -1, 
				selectedQaType, content, new RequestCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				ChatDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// The reply is added to the list locally rather than reloading the detail,
						// so the thread updates without another fetch.
						Chat chat = new Chat();
						chat.send = "ask";
						chat.original = content; 
						selectedPics.clear();
						// The picture names are copied into the chat here, before appendQuestion
						// queues message 1, whose clearData empties picNames.
						ArrayList<String> pics = new ArrayList<String>();
						for(Picture picture : picNames){
							pics.add(picture.getPicName());
						}
						chat.pics = pics;
						closeAppend();
						appendQuestion(chat);
						checkSpHelper();
					}
				});
			}
			@Override
			public void onFail(String error, int errorCode) {
				hideLoading();
				showError(errorCode);
			}
		});
	}

	
	/**
	 * 追问带图片
	 */
	private void feedBackWithPic(){
		// Sends an image-only follow-up with empty text; on success the whole detail is fetched
		// again instead of appending a local chat entry.
		BusinessRequest.feedBackN(this, String.valueOf(detailId), picNames, videoNames, new ArrayList<>(), -1, selectedQaType,
				"", new RequestCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				hideLoading();
				ChatDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedPics.clear();
						checkSpHelper();
						closeAppend();
						requestData();
					}
				});
			}
			
			@Override
			public void onFail(String error, int errorCode) {
				hideLoading();
				showError(errorCode);
			}
		});
	
	}
	
	/**
	 * 头部返回按钮事件
	 */
	@Override
	public void showTitleBack(boolean isShow) {
		RelativeLayout backRl = findViewById(R.id.css_title_back);
		backRl.setVisibility(isShow ? View.VISIBLE : View.GONE);
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back button closes an open follow-up panel first and only leaves the
				// screen when no panel is shown.
				if (appendQuestionRl.isShown()) {
					closeAppend();
				} else {
					finish();
				}
			}
		});
	}
	
	/**
	 * 点击左边的按钮
	 */
	private void leftClick() {
		// Closed or closed-by-timeout orders that are still unrated turn the left button into "not
		// satisfied"; in every other state it opens the follow-up panel.
		if ((detail.status.equals(Constants.QA_STATUS_CLOSED) || detail.status.equals(Constants.QA_STATUS_CLOSED_TIMEOUT))
				&& !detail.evaluated) {
			evaluate(false);
		} else {
			showAppenQuestView();
		}
	}
	
	/**
	 * 显示追问视图
	 */
	private void showAppenQuestView(){
		appendQuestionRl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.css_enter_bottom_to_up));
		appendQuestionRl.setVisibility(View.VISIBLE);
		isShowAppenedQa = true;
		if (!hasChecked) {
			hasChecked = true;
		}
	}
	
	/**
	 * 工单评价
	 */
	private void evaluate(boolean satisfied) {
		// The loading view is hidden on both paths, and the screen finishes after a successful
		// rating.
		showLoading();
		BusinessRequest.evaluateWorkOrder(String.valueOf(detailId), satisfied,
				new RequestCallback<String>() {

					@Override
					public void onSuccess(String result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								// A closed-by-timeout order is stored locally as plain closed once
								// rated; with evaluated true, dealBottomRl hides the bottom bar.
								detail.status = Constants.QA_STATUS_CLOSED;
								detail.evaluated = true;
								dealBottomRl(detail.status);
								ToastHelper.showShortToastCenter(getResources().getString(R.string.css_string_thanks_for_evaluate));
								finish();
							}
						});
					}

					@Override
					public void onFail(String error, int errorCode) {
						hideLoading();
						showError(errorCode);
					}
				});
	}
	
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts to the UI thread, so request callbacks can call it directly.
	 */
	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 确认问题已解决，关闭工单
	 */
	private void commitFinish() {
		// On success the order counts as closed but unrated, so dealBottomRl switches the buttons
		// to the two rating choices.
		showLoading();
		
		BusinessRequest.fqaFinish(String.valueOf(detailId), new RequestCallback<String>() {
			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// Makes finish report a close to the caller.
						hasClosed = true;
						detail.status = Constants.QA_STATUS_CLOSED;
						detail.evaluated = false;
						dealBottomRl(detail.status);
					}
				});
			}
			
			@Override
			public void onFail(String error, int errorCode) {
				hideLoading();
				showError(errorCode);
			}
		});
		
	}
	
	/**
	 * 关闭追问界面
	 */
	private void closeAppend() {
		// Also shows the bottom bar again, which dealBottomRl may have hidden.
		hideSoftKeyboard();
		appendQuestionRl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.css_exit_top_to_bottom));
		appendQuestionRl.setVisibility(View.GONE);
		bottomLl.setVisibility(View.VISIBLE);

	}
	
	/**
	 * 判断是否已经显示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (appendQuestionRl.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike closeAppend, the back key hides the panel without an animation and leaves the
			// keyboard as it is.
			appendQuestionRl.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 点击右边的确认事件
	 */
	private void rightClick() {
		// Same state test as leftClick; here the closed-but-unrated case submits "satisfied".
		if ((detail.status.equals(Constants.QA_STATUS_CLOSED) || detail.status.equals(Constants.QA_STATUS_CLOSED_TIMEOUT))
				&& !detail.evaluated) {
			evaluate(true); // 确定按钮的时候自动填充满意
		} else {
			commitFinish();
		}
	}
	
	/**
	 * 根据不同的状态设置不同的视图
	 */
	private void dealBottomRl(String status) {
		// The default backgrounds are reset on every call because the unrated branch swaps them,
		// so a later call starts from a known look.
		leftBtnRoot.setBackgroundResource(R.drawable.css_shape_rounded_bg_blue);
		rightBtnRoot.setBackgroundResource(R.drawable.css_shape_rounded_bg_blueline);

		// Any of these five open states shows both buttons as "follow up" and "solved"; any status
		// outside these and the closed pair changes only the backgrounds.
		if (status.equals(Constants.QA_STATUS_WAITING) 
				|| status.equals(Constants.QA_STATUS_WAITING_APPEND) 
				|| status.equals(Constants.QA_STATUS_PROCESSING) 
				|| status.equals(Constants.QA_STATUS_PROCESSED)
				|| status.equals(Constants.QA_STATUS_PROCESSED_READ)) { // 等待回复||等待追加问题||处理中||等待确认解决(未读)||等待确认解决(已读)
			// 追问
			bottomLl.setVisibility(View.VISIBLE);// 底部
			bottomHintTv.setVisibility(View.GONE);
			leftBtnRoot.setVisibility(View.VISIBLE);
			setDrawable(true, R.drawable.css_icon_edit_white, Color.WHITE, GlobalData.getUiColor(), GlobalData.getUiColor(), R.string.css_string_append_question);
			
			// 确认已解决
			rightBtnRoot.setVisibility(View.VISIBLE);
			setDrawable(false, R.drawable.css_icon_success, GlobalData.getUiColor(), Color.WHITE, GlobalData.getUiColor(), R.string.css_string_question_solved_text);
		} else if (status.equals(Constants.QA_STATUS_CLOSED) 
				|| status.equals(Constants.QA_STATUS_CLOSED_TIMEOUT)) { // 已关闭 已关闭(超时)
			// A rated closed order needs no action, so the bar is removed.
			if (detail.evaluated) {
				// 已评价
				bottomLl.setVisibility(View.GONE);
			} else {
				// 未评价
				leftBtnRoot.setVisibility(View.VISIBLE);
				rightBtnRoot.setVisibility(View.VISIBLE);
				leftBtnRoot.setBackgroundResource(R.drawable.css_shape_rounded_bg_blueline);
				rightBtnRoot.setBackgroundResource(R.drawable.css_shape_rounded_bg_blue);
				bottomLl.setVisibility(View.VISIBLE);// 底部
				bottomHintTv.setVisibility(View.VISIBLE);
				bottomHintTv.setText(R.string.css_string_wait_comment_hint);
				bottomHintTv.setTextColor(GlobalData.getUiColor());
				setDrawable(true, R.drawable.css_icon_bad_gray, GlobalData.getUiColor(), Color.WHITE, GlobalData.getUiColor(), R.string.css_string_satisfy_no);
				setDrawable(false, R.drawable.css_icon_good_gray, Color.WHITE, GlobalData.getUiColor(), GlobalData.getUiColor(), R.string.css_string_satisfy_yes);
			}
		}
	}
	
	/**
	 * Fills the left or right button with a label, an icon, a text colour and a fill and stroke
	 * colour from resource ids.
	 */
	private void setDrawable(boolean isLeft, int drawableID, int textColor, int bgColor, int strokeColor, int strID) {
		if (isLeft) {
			leftBtnRoot.setText(getString(strID));
			leftBtnRoot.setImgVisible(View.VISIBLE);
			leftBtnRoot.changeImg(getResources().getDrawable(drawableID));
			leftBtnRoot.changeTextColor(textColor);
			leftBtnRoot.changeBgColor(bgColor, strokeColor);
			
		} else {
			rightBtnRoot.setText(getString(strID));
			rightBtnRoot.setImgVisible(View.VISIBLE);
			rightBtnRoot.changeImg(getResources().getDrawable(drawableID));
			rightBtnRoot.changeBgColor(bgColor, strokeColor);
			rightBtnRoot.changeTextColor(textColor);
		}
	}

	/**
	 * 显示追问内容
	 * @param chat
	 */
	private void appendQuestion(Chat chat) {
		// Mutates the shared detail and rebinds the adapter so the new entry shows without a
		// fetch.
		detail.chats.add(chat);
		chatAdapter.bindData(detail);
		chatAdapter.notifyDataSetChanged();
		
		// 滚动到列表底部并清空输入
		handler.sendEmptyMessage(1);
		
	}
	
	/**
	 * Message 1 scrolls to the end of the thread and clears the input and uploaded names; it is
	 * queued, so it runs after the adapter changes made in the current UI task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// An empty list is not scrolled, but the input is still cleared.
				if (chatAdapter.getCount() > 0) {
					// Selecting the position equal to the count puts the list at its end.
					chatListview.setSelection(chatAdapter.getCount());
				}
				clearData();
			}
		}

	};
	
	/**
	 * Leaves selectedPics alone; the send callbacks clear it separately.
	 */
	private void clearData() {
		appendQaContent.setText("");
		picNames.clear();
		videoNames.clear();
	}
	
	/**
	 * 拉取详情
	 */
	private void requestData() {
		// Each successful load replaces detail and builds a new adapter, discarding any chats
		// added locally.
		showLoading();
		BusinessRequest.getDetail(detailId, new RequestCallback<OrderDetail>() {

			@Override
			public void onSuccess(OrderDetail result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						chatContainerLl.setVisibility(View.VISIBLE);
						hideLoading();
						detail = result;
						selectedQaType = detail.type;
						// Only a screen opened from an unread entry reports the order as read.
						if (isUnread) {
							hasReaded = true;
						}
						// 判断处理对应视图的设置
						dealBottomRl(detail.status);
						
						chatAdapter = new ChatAdapter(ChatDetailActivity.this, detail);
						chatListview.setAdapter(chatAdapter);
						// Scrolls to the latest message and clears stale input once the list is
						// bound.
						handler.sendEmptyMessage(1);
					}
				});
			}

			@Override
			public void onFail(String error, int errorCode) {
				hideLoading();
				showError(errorCode);
			}
		});
	}
	
	@Override
	public void finish() {
		// Both flags share one extra key, so closed overwrites read; for example a closed unread
		// order reports only ORDER_CHANGE_TO_CLOSED, together with the id.
		if (hasClosed || hasReaded) {
			Intent intent = new Intent();
			if (hasReaded) {
				intent.putExtra(Constants.KEY_ORDER_CHANGE_TYPE, Constants.ORDER_CHANGE_TO_READED);
			}
			if (hasClosed) {
				intent.putExtra(Constants.KEY_ORDER_CHANGE_TYPE, Constants.ORDER_CHANGE_TO_CLOSED);
			}
			
			intent.putExtra(Constants.KEY_ORDER_ID, detailId);
			setResult(Constants.HISTORY_RESULT_CODE, intent);
		}
		super.finish();
	}

	/**
	 * 选择图片
	 */
	private void openGallery(){
		// Opens the picker for up to three images, compressed and without a camera button, with
		// the earlier selection preselected.
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
				.loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
				.defTheme()//默认主题样式
				.setDefPictureStyle(this)//相册主题
				.loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine()) //获取图片资源缓存
				.maxSelectNum(3)// 最大图片选择数
				.minSelectNum(0)// 最小选择数
				.maxVideoSelectNum(0)// 视频最大选择数量
				.imageSpanCount(4)// 每行显示个数
				.isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置竖屏还是横屏
				.isOriginalImageControl(false)// 是否开启原图选项
				.selectionMode(PictureConfig.MULTIPLE) // 多选or单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
				.previewImage(true)// 是否可预览图片
				.previewVideo(false)// 是否可预览视频
				.enablePreviewAudio(false) // 是否可播放音频
				.isCamera(false)// 是否显示拍照按钮
				.isZoomAnim(true)// 图片列表点击 缩放效果
				.enableCrop(false)// 是否裁剪
				.compress(true)// 是否压缩
				.synOrAsy(true)//同步true或异步false 压缩
				.isGif(false)// 是否显示gif图片
				.openClickSound(false)// 是否开启点击声音
				.selectionMedia(selectedPics)// 传入已选图片
				.videoMinSecond(2)// 视频最短秒数
				.videoMaxSecond(30)// 视频最长秒数
				.cutOutQuality(90)//裁剪压缩质量
				.minimumCompressSize(100)// 小于多少kb的图片不压缩
				.forResult(new OnResultCallbackListener<LocalMedia>() {
					@Override
					public void onResult(List<LocalMedia> result) {
						ArrayList<String> pics = new ArrayList<>();
						// Video entries are kept only when the path ends in ".mp4"; image entries
						// use the compressed file path.
						for(LocalMedia media : result){
							if(PictureMimeType.eqVideo(media.getMimeType())){
								if(media.getPath().endsWith(".mp4")){
									pics.add(media.getPath());
								}
							}else{
								if(PictureMimeType.eqImage(media.getMimeType())){
									// 压缩后以".0"结尾的文件改为".jpeg"后缀
									if(media.getCompressPath().endsWith(".0")){
										// For example "/x/p.0" becomes "/x/p.jpeg"; the rename and
										// the new path are applied only when the old file exists.
										String rename = media.getCompressPath().substring(0,media.getCompressPath().length() - 2);
										rename = rename + ".jpeg";
										File file = new File(media.getCompressPath());
										if(file.exists()){
											file.renameTo(new File(rename));
											media.setCompressPath(rename);
										}
									}
									pics.add(media.getCompressPath());
								}
							}

						}
						// Uploading starts right away, so picking images sends them as a follow-up
						// without pressing send.
						upload(pics);
						selectedPics = result;
					}
					@Override
					public void onCancel() {
						LogUtils.i("PictureSelector Cancel");
					}
				});
	}

	/**
	 * 上传图片
	 */
	public void upload(ArrayList<String> pics){
		// Shows loading; feedBackWithPic hides it when the upload succeeds, and the failure path
		// hides it here.
		LogUtils.i("pics is " + pics.toString());
		showLoading();
		BusinessRequest.uploadPics(pics, new RequestCallback<Map<String,List<Picture>>>() {
			
			@Override
			public void onSuccess(Map<String, List<Picture>> result) {
				// Either key may be missing from the result, so each list is added to only when
				// present.
				if(result.containsKey(Constants.JSON_PICNAME)){
					picNames.addAll(result.get(Constants.JSON_PICNAME));
				}
				if(result.containsKey(Constants.JSON_VIDEONAME)){
					videoNames.addAll(result.get(Constants.JSON_VIDEONAME));
				}
				
				StringBuffer buffer = new StringBuffer();
				
				for(Picture picture : picNames){
					buffer.append(picture.getPicName()+ "\n");
				}
				for(Picture picture : videoNames){
					buffer.append(picture.getPicName()+ "\n");
				}
				LogUtils.i("uploadPics result: " + buffer.toString());
				// 追问图片  
				feedBackWithPic();
			}
			
			@Override
			public void onFail(String error, int errorCode) {
				ChatDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The error code is turned into a message by CSSErrors and shown as a
						// toast.
						ToastUtil.showToastTip(getApplicationContext(), CSSErrors.getErrorMessage(errorCode), false);
						hideLoading();
					}
				});
			}
		});
	}
	
}
