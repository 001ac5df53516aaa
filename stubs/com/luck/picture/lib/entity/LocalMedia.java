/*
 * Stand-in for LocalMedia (com.luck.picture.lib.entity): one picked file as
 * PictureSelector.obtainMultipleResult gives it back: the file's path on this device, the path to
 * upload (a smaller JPEG when compress(true) shrank an image, else the file itself) and its size in
 * bytes.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String realPath;
    private final String compressPath;
    private final long size;

    public LocalMedia(String realPath, String compressPath, long size) {
        this.realPath = realPath;
        this.compressPath = compressPath;
        this.size = size;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public long getSize() {
        return size;
    }
}
