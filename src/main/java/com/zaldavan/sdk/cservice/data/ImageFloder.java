package com.zaldavan.sdk.cservice.data;

/**
 * A folder of the device's pictures, as the album lists it (AlbumData holds them; nothing reads
 * their details).
 */
public class ImageFloder {
}
