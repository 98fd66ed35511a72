package com.zaldavan.sdk.cservice.data;

/**
 * A picture or video uploaded for a ticket, by the name the server gave it.
 */
public class Picture {
    private final String picName;

    public Picture(String picName) {
        this.picName = picName;
    }

    public String getPicName() {
        return picName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Picture && picName.equals(((Picture) o).picName);
    }

    @Override
    public int hashCode() {
        return picName.hashCode();
    }
}
