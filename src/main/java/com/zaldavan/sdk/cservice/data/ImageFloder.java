package com.zaldavan.sdk.cservice.data;

/**
 * A folder of the device's pictures, as the album lists it.
 */
public class ImageFloder {
    public String dir;
    public String firstImagePath;
    public int count;
}
