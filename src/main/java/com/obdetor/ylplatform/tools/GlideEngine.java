package com.obdetor.ylplatform.tools;

/**
 * The image engine handed to PictureSelector's loadImageEngine. The picker here is the system's
 * own screen, which draws its thumbnails itself, so the engine carries nothing; images elsewhere
 * load through Glide (GlideImageLoader, Utils.showImage).
 */
public class GlideEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
