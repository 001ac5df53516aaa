/*
 * Stand-in for PictureMimeType (com.luck.picture.lib.config): the kinds of media the picker opens,
 * given to PictureSelector.openGallery / openCamera.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int ALL = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }

    public static int ofAudio() {
        return AUDIO;
    }
}
