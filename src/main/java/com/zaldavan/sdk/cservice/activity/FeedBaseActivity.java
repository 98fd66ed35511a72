/*
 * Forms the base for feedback screens: it sets the layout given by getLayoutId, wires the title
 * back button and text box, and manages a four-column grid of chosen pictures. Pictures are picked
 * through PictureSelector and compressed, then the whole list is uploaded at once. The upload
 * reply rebuilds picNames and videoNames, which subclasses send with their submission. The
 * mLoading flag is shared with subclasses: showLoading sets it, hideLoading clears it on the UI
 * thread, and onKeyDown swallows the back key while it is set. The picked list survives recreation
 * through the "selectorList" key, and the picker cache is wiped only on a fresh start.
 */
package com.zaldavan.sdk.cservice.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.FullyGridLayoutManager;
import com.zaldavan.sdk.cservice.adapter.GridImageAdapter;
import com.zaldavan.sdk.cservice.base.CSSErrors;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.glide.GlideCacheEngine;
import com.zaldavan.sdk.cservice.glide.GlideEngine;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CustomEditText;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 反馈页面基类
 */
public abstract class FeedBaseActivity extends BaseActivity {

    private static final String TAG = "css_picture";

    private RecyclerView picRecyView;
    protected GridImageAdapter mSelectedPicsAdapter;

    /**
     * One limit, 3, is used both by the gallery picker and by the grid adapter.
     */
    private int maxSelectNum = 3;

    /**
     * These hold the server-side names from the latest successful upload. Each success clears and
     * refills them, so they always reflect the last reply, not the sum of all replies.
     */
    protected List<Picture> picNames = new ArrayList<>();
    protected List<Picture> videoNames = new ArrayList<>();
    /**
     * Filled by subclasses when a picture is deleted; it is emptied only by clearData.
     */
    protected List<Picture> cancelPics = new ArrayList<>();

    public RelativeLayout titleBack;
    public TextView titleTv;
    private TextView etNumHint;
    public CustomEditText etFeedbackContent;
    public TextView loadingTv;
    private LinearLayout loadingLl;

    /**
     * Set by showLoading and cleared by hideLoading. Subclasses read it to block repeat submits,
     * and onKeyDown reads it to block the back key.
     */
    public boolean mLoading;

    /**
     * Opens an image-only gallery with no camera and no video, and passes the current grid
     * contents as the preselected media. The returned list becomes the new grid contents.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {

        @SuppressLint("CheckResult")
        @Override
        public void onAddPicClick() {
            //如果图片大于限制数量，可进行限制设置
            PictureSelector.create(FeedBaseActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .defTheme()
                    .setDefPictureStyle(FeedBaseActivity.this)
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(0)// 最小选择数量
                    .maxVideoSelectNum(0) // 视频最大选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
                    .isOriginalImageControl(false)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                    .selectionMode(PictureConfig.MULTIPLE)//多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(false)// 是否可预览视频
                    .enablePreviewAudio(false)// 是否可播放音频
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .isGif(false)// 是否显示gif图片
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(mSelectedPicsAdapter.getData())// 是否传入已选图片
                    .videoMinSecond(2)// 显示多少秒以内的视频or音频也可适用
                    .videoMaxSecond(30)// 显示多少秒以内的视频or音频也可适用
                    .cutOutQuality(90)// 裁剪输出质量
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // 结果回调
                            ArrayList<String> pics = new ArrayList<String>();
                            for (LocalMedia media : result) {
                                showLog2pictureSelector(false, media);

                                // A video contributes its original path only when that path ends
                                // with .mp4; other videos are skipped in the upload list.
                                if (PictureMimeType.eqVideo(media.getMimeType())) { //视频
                                    if (media.getPath().endsWith(".mp4")) {
                                        pics.add(media.getPath());
                                    }
                                } else if (PictureMimeType.eqImage(media.getMimeType())) {  //图片
                                    // A compressed path ending in ".0" has those two characters
                                    // replaced by ".jpeg"; for example, /cache/a.0 becomes
                                    // /cache/a.jpeg.
                                    if (media.getCompressPath().endsWith(".0")) {
                                        String destPath = media.getCompressPath().substring(0, media.getCompressPath().length() - 2) + ".jpeg";
                                        File file = new File(media.getCompressPath());
                                        // The file is renamed, and the media's compressed path
                                        // updated, only when the file exists; otherwise the ".0"
                                        // path is uploaded as is.
                                        if (file.exists()) {
                                            file.renameTo(new File(destPath));
                                            media.setCompressPath(destPath);
                                        }
                                    }

                                    pics.add(media.getCompressPath());
                                }
                            }
                            // The full returned list is uploaded, and the adapter then takes that
                            // same list, so the grid and the next upload reply describe one
                            // selection.
                            upload(pics);
                            mSelectedPicsAdapter.setList(result);
                            mSelectedPicsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                            // 取消
                            Log.i(TAG, "PictureSelector Cancel");
                        }
                    });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 or less skips setContentView. The findViewById calls in initView need a
        // layout that holds those ids.
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        // The picker cache is cleared only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            clearCache();
        }
        // Both steps come after setContentView because they look up views from the layout;
        // initPicUploadContent also needs picRecyView, which initView finds.
        initView();
        initPicUploadContent(savedInstanceState);
    }

    private void initView() {
        ((RelativeLayout) findViewById(R.id.css_title_rl)).setBackgroundColor(GlobalData.getUiColor());

        titleBack = findViewById(R.id.css_title_back);
        titleTv = findViewById(R.id.css_title_tv);
        etFeedbackContent = findViewById(R.id.css_et_feedback_content);
        etNumHint = findViewById(R.id.css_et_num);
        loadingLl = findViewById(R.id.css_loading_layout);
        loadingTv = findViewById(R.id.css_loading_tv);
        picRecyView = findViewById(R.id.css_pic_recycler);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBaseActivity.this.finish();
            }
        });
    }


    /**
     * 设置图片上传Item
     */
    private void initPicUploadContent(Bundle savedInstanceState) {
        // There are four columns, matching the span count given to the spacing decoration; 8 dp is
        // converted to pixels for the gaps.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        picRecyView.setLayoutManager(manager);
        int spacingPx = ScreenUtils.dip2px(this, 8);
        picRecyView.addItemDecoration(new GridSpacingItemDecoration(4, spacingPx, false));//设置边距
        mSelectedPicsAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mSelectedPicsAdapter.setSelectMax(maxSelectNum);
        // Restores the list that onSaveInstanceState stored under the same "selectorList" key.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("selectorList") != null) {
            mSelectedPicsAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
        }
        mSelectedPicsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = mSelectedPicsAdapter.getData();
                // The preview type is chosen from the MIME type: video and audio each get their
                // own player, and anything else opens the image preview at the tapped position.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:// 预览视频
                            preViewVideo(media);
                            break;
                        case PictureConfig.TYPE_AUDIO:// 预览音频
                            preViewAudio(media);
                            break;
                        default:// 预览图片
                            preViewPic(position, selectList);
                            break;
                    }
                }
            }
        });
        picRecyView.setAdapter(mSelectedPicsAdapter);
    }

    /**
     * preview image
     */
    private void preViewPic(int position, List<LocalMedia> selectList) {
        // 预览图片
        PictureSelector.create(this)
                .themeDefStyle()
                .setDefPictureStyle(this)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 设置相册Activity方向
                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .openExternalPreview(position, selectList);

    }

    /**
     * preview audio
     */
    private void preViewAudio(LocalMedia media) {
        // A content-scheme path is replaced by the Android Q copy path before playback.
        PictureSelector.create(FeedBaseActivity.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
    }

    /**
     * preview video
     */
    private void preViewVideo(LocalMedia media) {
        // The Android Q copy path is used when present; otherwise the original path is used.
        PictureSelector.create(FeedBaseActivity.this)
                .themeDefStyle()                // 先应用默认样式在自定义样式 不设置也可以
                .setDefPictureStyle(this)       // 先应用默认样式, 不设置也可以
                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
    }


    /**
     * @return 返回布局文件
     */
    public abstract int getLayoutId();

    /**
     * 上传图片加载中...
     */
    public void showLoading() {
        // The flag is set before the views change. Views are updated directly, not posted, so
        // callers run this on the UI thread.
        mLoading = true;
        loadingLl.setVisibility(View.VISIBLE);
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.setText(R.string.css_string_picture_deal);
    }

    /**
     * 隐藏图片加载中...
     */
    public void hideLoading() {
        // Posted to the UI thread so callbacks on any thread may call it. The early return makes
        // repeated calls harmless.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading == false) {
                    return;
                }
                mLoading = false;
                loadingLl.setVisibility(View.GONE);
                loadingTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While loading, back is consumed and not passed on, so the screen cannot be left
        // mid-request by the back key.
        if (mLoading && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 上传图片
     */
    public void upload(ArrayList<String> pics) {
        LogUtils.i("pics is " + pics.toString());
        showLoading();
        BusinessRequest.uploadPics(pics, new RequestCallback<Map<String, List<Picture>>>() {
            @Override
            public void onSuccess(Map<String, List<Picture>> pictureMap) {
                hideLoading();
                // Both lists are cleared before refilling. A key missing from the reply leaves its
                // list empty rather than keeping old names.
                videoNames.clear();
                picNames.clear();
                if (pictureMap.containsKey(Constants.JSON_PICNAME)) {
                    picNames.addAll(pictureMap.get(Constants.JSON_PICNAME));
                }
                if (pictureMap.containsKey(Constants.JSON_VIDEONAME)) {
                    videoNames.addAll(pictureMap.get(Constants.JSON_VIDEONAME));
                }

                // The names are only joined for the log line; nothing else reads sb.
                StringBuffer sb = new StringBuffer();
                for (Picture picName : picNames) {
                    sb.append(picName.getPicName() + "\n");
                }
                for (Picture picture : videoNames) {
                    sb.append(picture.getPicName() + "\n");
                }
                LogUtils.i("uploadPics result: " + sb.toString());
            }

            @Override
            public void onFail(String message, int code) {
                // The error toast and hideLoading run on the UI thread. The message comes from
                // CSSErrors for the code, and the message argument is not used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastTip(getApplicationContext(), CSSErrors.getErrorMessage(code), false);
                        FeedBaseActivity.this.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 输入内容为空
     */
    public boolean isContentEmpty() {
        // Trimming makes text made only of whitespace count as empty. In that case the method
        // shows a toast before returning true.
        if (etFeedbackContent.getText().toString().trim().isEmpty()) {
            ToastUtil.showToastTip(getApplicationContext(), R.string.css_string_feedback_content_empty, false);
            return true;
        }
        return false;
    }


    public void clearData() {
        etFeedbackContent.setText("");
        picNames.clear();
        videoNames.clear();
        cancelPics.clear();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // With write permission the picker's cache directory is deleted. Without it, permission is
        // requested with request code 1 and nothing is deleted now.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(this);
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    private void showLog2pictureSelector(boolean enable, LocalMedia media) {
        // The only call passes false, so it returns at once and no media details are logged.
        if (!enable)
            return;
        // 例如 LocalMedia 里面返回三种path
        // 1.media.getPath(); 为原图path
        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
        // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
        LogUtils.i("是否压缩:" + media.isCompressed());
        LogUtils.i("压缩:" + media.getCompressPath());
        LogUtils.i("原图:" + media.getPath());
        LogUtils.i("是否裁剪:" + media.isCut());
        LogUtils.i("裁剪:" + media.getCutPath());
        LogUtils.i("是否开启原图:" + media.isOriginal());
        LogUtils.i("原图路径:" + media.getOriginalPath());
        LogUtils.i("Android Q 特有Path:" + media.getAndroidQToPath());
        LogUtils.i("宽高: " + media.getWidth() + "x" + media.getHeight());
        LogUtils.i("Size: " + media.getSize());
    }

    /**
     * 保存已选图片
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when the adapter exists and holds at least one item; an empty
        // selection stores nothing under "selectorList".
        if (mSelectedPicsAdapter != null
                && mSelectedPicsAdapter.getData() != null
                && mSelectedPicsAdapter.getData().size() > 0) {
            outState.putParcelableArrayList("selectorList", (ArrayList) mSelectedPicsAdapter.getData());
        }
    }
}
