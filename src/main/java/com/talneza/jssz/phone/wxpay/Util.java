package com.talneza.jssz.phone.wxpay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The bitmap as PNG bytes, as WeChat takes a thumbnail; recycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            // The bytes are already in output, so recycling is safe here, but the caller must not
            // use bmp afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
