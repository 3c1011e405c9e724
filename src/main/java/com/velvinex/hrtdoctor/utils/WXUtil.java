/*
 * Encodes a bitmap as PNG into a byte array and can recycle the bitmap once it is encoded.
 */
package com.velvinex.hrtdoctor.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    /**
     * PNG bytes of the bitmap (WeChat's thumbData); recycles the bitmap when asked.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Recycling comes after compress,
        // so the bytes are already complete; a recycled bitmap must not be used again.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
