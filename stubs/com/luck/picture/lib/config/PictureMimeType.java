package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's mime type helpers (the library is not served).
 */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** The gallery that shows images only. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static boolean eqVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean eqImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    /** PictureConfig.TYPE_* of a mime type; anything neither video nor audio counts as an image. */
    public static int getMimeType(String mimeType) {
        if (eqVideo(mimeType)) {
            return PictureConfig.TYPE_VIDEO;
        }
        return mimeType != null && mimeType.startsWith("audio") ? PictureConfig.TYPE_AUDIO : PictureConfig.TYPE_IMAGE;
    }

    public static boolean isContent(String path) {
        return path != null && path.startsWith("content://");
    }
}
