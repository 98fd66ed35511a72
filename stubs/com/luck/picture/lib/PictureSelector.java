package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for PictureSelector 2.5 (the library is not served): the start of a gallery, a
 * preview, or the playing of a video or a sound by the device's player.
 */
public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** A gallery of the device's media of the given PictureMimeType. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /** The settings of a preview; this stand-in has one style only. */
    public PictureSelectionModel themeDefStyle() {
        return new PictureSelectionModel(activity);
    }

    public void externalPictureAudio(String path) {
        play(activity, path, "audio/*");
    }

    static void play(Activity activity, String path, String type) {
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
