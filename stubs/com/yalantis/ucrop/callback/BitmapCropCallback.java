/*
 * Stand-in for uCrop's BitmapCropCallback (no registry serves uCrop): told where a crop was
 * written, or why it failed.
 */
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
