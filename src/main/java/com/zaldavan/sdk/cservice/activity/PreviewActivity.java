/*
 * Turns the picture URLs in the KEY_ALL_PICS extra into picker media entries. It then opens the
 * picker's full-screen preview at the KEY_POSITION index, which defaults to the first picture.
 */
package com.zaldavan.sdk.cservice.activity;

import android.os.Bundle;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.glide.GlideCacheEngine;
import com.zaldavan.sdk.cservice.glide.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a chat message from the tapped one on, shown by the picture picker's preview.
 */
public class PreviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LocalMedia> media = new ArrayList<>();
        for (String url : getIntent().getStringArrayListExtra(Constants.KEY_ALL_PICS)) {
            LocalMedia picture = new LocalMedia();
            picture.setPath(url);
            // Every entry is marked as a JPEG image whatever its URL, so the preview treats them
            // all as pictures.
            picture.setMimeType("image/jpeg");
            media.add(picture);
        }
        PictureSelector.create(this).themeDefStyle()
                .loadImageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .openExternalPreview(getIntent().getIntExtra(Constants.KEY_POSITION, 0), media);
        // Finishes at once; the preview started above carries on after this screen closes, so no
        // blank page is left behind.
        finish();
    }
}
