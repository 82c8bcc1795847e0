package app.gdt.watermark.feature.gallery.matise.core.utils;

import android.os.Build;

/**
 * Only static helpers; the private constructor keeps it from being instantiated.
 */
public final class MotionPreferences {

    private MotionPreferences() {
    }

    /** View property animations (alpha fade-in of the album name) exist from API 14. */
    public static boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
