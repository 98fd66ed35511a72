/*
 * Pairs a list of image path strings with a list of ImageFloder entries; the constructor stores
 * both lists without copying, so later changes are shared with the getters' callers.
 */
package com.zaldavan.sdk.cservice.data;

import java.util.ArrayList;

public class AlbumData {
    private ArrayList<String> allImages;
    private ArrayList<ImageFloder> dirPaths;

    public AlbumData(ArrayList<String> allImages, ArrayList<ImageFloder> dirPaths){
        this.allImages = allImages;
        this.dirPaths = dirPaths;
    }

    public ArrayList<String> getAllImages() {
        return allImages;
    }

    public ArrayList<ImageFloder> getDirPaths() {
        return dirPaths;
    }
}
