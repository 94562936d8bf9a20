/*
 * Loads raw image resources through the application context as RGB_565 bitmaps. It also scales a
 * bitmap to a given width and height, recycling the source when scaling produced a new bitmap.
 */
package com.zentetec.on.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

import com.zentetec.on.core.App;

public class BitmapManager {
    public static Bitmap getBitmap565(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel, so any transparency in the
        // resource is lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            opt.inPurgeable = true;
            opt.inInputShareable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputStream is = App.get().getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight){
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The x and y factors are separate, so aspect ratio is not kept. For example, 200x100
        // scaled to 100x100 gives factors of 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // createBitmap may return the source itself. Only a different result frees bm, and after
        // that the caller must not use bm.
        if (resizedBitmap != bm) {
            bm.recycle();
        }
        return resizedBitmap;
    }
}
