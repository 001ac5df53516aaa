/*
 * Stand-in for PictureConfig (com.luck.picture.lib.config): the picker's request code, which the
 * callers' onActivityResult matches both as PictureConfig.CHOOSE_REQUEST and as 188, and the
 * selection modes passed to selectionMode().
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int CHOOSE_REQUEST = 188;

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
