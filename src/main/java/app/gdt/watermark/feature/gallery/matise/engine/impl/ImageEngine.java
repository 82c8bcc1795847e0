/*
 * Loads one square, centre-cropped thumbnail into an ImageView through Glide.
 */
package app.gdt.watermark.feature.gallery.matise.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the picker's thumbnails with Glide.
 */
public class ImageEngine {

    public void loadThumbnail(final Context context, final int resize, final Drawable placeholder,
                              final ImageView imageView, final Uri uri) {
        // override(resize, resize) asks Glide for a resize-by-resize bitmap, and centerCrop fills
        // that square, so a 400x300 image loses its side edges rather than showing bars.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop())
                .into(imageView);
    }
}
