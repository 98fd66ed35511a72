/*
 * Opens the picture picker for images only. It returns the picked pictures' paths to the caller as
 * a string list under KEY_SELECTED_PICS, with RESULT_OK.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.glide.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The album of the older picture grid: picks up to three pictures in all through the picture
 * picker and returns their paths (Constants.KEY_SELECTED_PICS).
 */
public class SelectPictureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Number of pictures the caller has already picked; zero when the extra is absent.
        int selected = getIntent().getIntExtra(Constants.KEY_SELECTED_PIC_NUM, 0);
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(3 - selected)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        ArrayList<String> paths = new ArrayList<>();
                        for (LocalMedia media : result) {
                            paths.add(media.getPath());
                        }
                        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constants.KEY_SELECTED_PICS, paths));
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // Finishing without setResult gives the caller the default RESULT_CANCELED
                        // and no list.
                        finish();
                    }
                });
    }
}
