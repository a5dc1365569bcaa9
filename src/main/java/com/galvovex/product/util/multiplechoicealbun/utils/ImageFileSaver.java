/*
 * Passes a taken picture straight to ColumnFileCache.saveBitmap, so the folder, the format and the
 * null on failure all come from that method.
 */
package com.galvovex.product.util.multiplechoicealbun.utils;

import android.graphics.Bitmap;

import com.galvovex.product.download.ColumnFileCache;

/**
 * Writes a picture the user took to a file, so it can be shown in the picture grid and uploaded.
 */
public class ImageFileSaver {

    /**
     * Saves the bitmap as a JPEG named fileName in the app's picture folder (the one
     * ColumnFileCache.saveBitmap uses) and returns its absolute path, or null when it cannot be
     * written.
     */
    public static String saveImage(Bitmap bitmap, String fileName) {
        return ColumnFileCache.saveBitmap(bitmap, fileName);
    }
}
