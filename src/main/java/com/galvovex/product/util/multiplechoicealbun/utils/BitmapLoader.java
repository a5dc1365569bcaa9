/*
 * Decodes a picture through the ContentResolver in two passes: first only its bounds, then the
 * pixels at a power-of-two sample size chosen from those bounds. decode opens a fresh stream for
 * each pass because the first pass has already read its stream.
 */
package com.galvovex.product.util.multiplechoicealbun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galvovex.product.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture (a camera photo or a gallery item) scaled down to about the size it is shown at,
 * so a full-size photo does not have to fit in memory.
 */
public class BitmapLoader {

    private static final String TAG = "BitmapLoader";

    /**
     * Decodes the picture at uri (content:// or file://), halving its size while both sides stay
     * at least maxWidth x maxHeight. Returns null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the picture's size.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // This also catches a stream that could not be opened or decoded, since that leaves the
        // sizes unset.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Example: 4000x3000 with limits 1000x750 doubles to 2 (2000x1500) and then to 4
        // (1000x750), then stops because 500 < 1000, so about 1000x750 is decoded. A picture
        // already below the limits keeps a sample size of 1.
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            LogUtil.logWarn(TAG, "loadBitmap " + uri + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
