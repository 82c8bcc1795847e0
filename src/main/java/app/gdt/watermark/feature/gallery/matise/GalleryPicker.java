/*
 * Starts the image picker from an activity: from() wraps the activity, and choose() passes this
 * picker and the chosen mime types to a GalleryBuilder, which can reach the activity through
 * getActivity().
 */
package app.gdt.watermark.feature.gallery.matise;

import android.app.Activity;

import java.util.Set;

/**
 * Entry point of the picker: {@code GalleryPicker.from(activity).choose(types, exclusive)}.
 */
public final class GalleryPicker {

    private final Activity activity;

    private GalleryPicker(final Activity activity) {
        this.activity = activity;
    }

    public static GalleryPicker from(final Activity activity) {
        return new GalleryPicker(activity);
    }

    public GalleryBuilder choose(final Set<MimeTypeSet> mimeTypes, final boolean mediaTypeExclusive) {
        return new GalleryBuilder(this, mimeTypes);
    }

    Activity getActivity() {
        return activity;
    }
}
