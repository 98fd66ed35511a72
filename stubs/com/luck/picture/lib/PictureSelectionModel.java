package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.5's settings (the library is not served). The gallery honours
 * the number of pictures, the columns, gifs, compression and the earlier selection; it has no
 * camera, crop, video or sound, so those settings are taken and ignored. The settings of the
 * screen that is open are held here for it, as the library holds them.
 */
public final class PictureSelectionModel {
    static PictureSelectionModel current;

    private final Activity activity;
    ImageEngine imageEngine;
    CacheResourcesEngine cacheEngine;
    int maxSelectNum = 9;
    int minSelectNum;
    int spanCount = 4;
    int orientation = -1;
    boolean compress;
    boolean gif = true;
    int minimumCompressSizeKb;
    List<LocalMedia> selection = new ArrayList<>();
    OnResultCallbackListener<LocalMedia> listener;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel loadCacheResourcesCallback(CacheResourcesEngine engine) {
        cacheEngine = engine;
        return this;
    }

    /** The one style of this stand-in. */
    public PictureSelectionModel defTheme() {
        return this;
    }

    public PictureSelectionModel setDefPictureStyle(Context context) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        minSelectNum = min;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int max) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        spanCount = count;
        return this;
    }

    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int requestedOrientation) {
        orientation = requestedOrientation;
        return this;
    }

    public PictureSelectionModel isOriginalImageControl(boolean control) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoom) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        selection = media == null ? new ArrayList<>() : new ArrayList<>(media);
        return this;
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        return this;
    }

    /** Pictures smaller than this many KB keep their own file as the compressed one. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSizeKb = kb;
        return this;
    }

    public PictureSelectionModel isNotPreviewDownload(boolean notDownload) {
        return this;
    }

    /** Opens the gallery; the listener gets the whole selection, or onCancel. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        start(PictureSelectorActivity.class, null);
    }

    public void openExternalPreview(int position, List<LocalMedia> media) {
        selection = new ArrayList<>(media);
        start(PicturePreviewActivity.class, position);
    }

    public void externalPictureVideo(String path) {
        PictureSelector.play(activity, path, "video/*");
    }

    private void start(Class<?> screen, Integer position) {
        current = this;
        Intent intent = new Intent(activity, screen);
        if (position != null) {
            intent.putExtra(PicturePreviewActivity.POSITION, position);
        }
        if (orientation != -1) {
            intent.putExtra(PictureSelectorActivity.ORIENTATION, orientation);
        }
        activity.startActivity(intent);
    }
}
