package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for PictureSelector's media entry (the library is not served): a picked or downloaded
 * file, with its path, its compressed copy, its mime type and its size.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private String compressPath;
    private String mimeType;
    private int width;
    private int height;
    private long size;

    public LocalMedia() {
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        compressPath = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    /** Paths are plain file paths here; nothing is copied for Android Q's scoped storage. */
    public String getAndroidQToPath() {
        return null;
    }

    /** The stand-in crops nothing and keeps no original beside the compressed copy. */
    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(int width, int height, long size) {
        this.width = width;
        this.height = height;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
