/*
 * Holds three shared static bitmaps; only the 1000x1000 one is allocated when the class loads,
 * while the other two start null.
 */
package app.gdt.watermark.ads;

import android.graphics.Bitmap;

public class BitmapCache {
    public static Bitmap smallBitmap;
    public static Bitmap largeBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
    public static Bitmap pendingBitmap;

    static {
        final int size = 200;
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        pendingBitmap = null;
    }

}
