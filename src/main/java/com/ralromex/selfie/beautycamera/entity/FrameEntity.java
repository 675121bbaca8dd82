package com.ralromex.selfie.beautycamera.entity;

/**
 * One frame of the frame catalogue: its thumbnail, the frame image's address and its name.
 */
public class FrameEntity {
    public String thumbnails;
    /** The frame image, shown in the list and drawn over the photo. */
    public String url;
    public String name;

    public FrameEntity(String thumbnails, String url, String name) {
        this.thumbnails = thumbnails;
        this.url = url;
        this.name = name;
    }
}
