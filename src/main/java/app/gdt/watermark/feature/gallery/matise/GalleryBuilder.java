/*
 * Collects picker options through chained setters and then starts the picker. forResult stores
 * this builder in a static field, which getSpec returns to any later caller. It then starts
 * GalleryActivity for a result from the picker's Activity, using the given request code. The
 * public fields hold the options as set, with defaults of one selectable item, unspecified
 * orientation and half-size thumbnails.
 */
package app.gdt.watermark.feature.gallery.matise;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.util.List;
import java.util.Set;

import app.gdt.watermark.feature.gallery.matise.engine.impl.ImageEngine;
import app.gdt.watermark.feature.gallery.matise.internal.entity.CaptureConfig;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;

/**
 * Picker options. {@link #forResult(int)} keeps them as the running picker's spec and starts
 * {@link GalleryActivity} on the caller's Activity.
 */
public final class GalleryBuilder {

    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }

    public interface OnCheckedListener {
        void onCheck(boolean isChecked);
    }

    /**
     * A single spec shared across the process: each forResult replaces the previous one, and it is
     * null until the first call.
     */
    private static GalleryBuilder spec;

    private final GalleryPicker picker;
    public final Set<MimeTypeSet> mimeTypes;
    public boolean capture;
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine = new ImageEngine();
    public OnSelectedListener onSelectedListener;

    /**
     * Package-private, so builders are made in this package, for example by GalleryPicker, rather
     * than by outside callers.
     */
    GalleryBuilder(final GalleryPicker picker, final Set<MimeTypeSet> mimeTypes) {
        this.picker = picker;
        this.mimeTypes = mimeTypes;
    }

    /** The options of the picker started last. */
    public static GalleryBuilder getSpec() {
        return spec;
    }

    public GalleryBuilder countable(final boolean countable) {
        return this;
    }

    public GalleryBuilder capture(final boolean enable) {
        capture = enable;
        return this;
    }

    public GalleryBuilder captureConfig(final CaptureConfig captureConfig) {
        return this;
    }

    public GalleryBuilder maxSelectable(final int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public GalleryBuilder restrictOrientation(final int orientation) {
        this.orientation = orientation;
        return this;
    }

    public GalleryBuilder thumbnailScale(final float scale) {
        thumbnailScale = scale;
        return this;
    }

    public GalleryBuilder imageEngine(final ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public GalleryBuilder setOnSelectedListener(final OnSelectedListener listener) {
        onSelectedListener = listener;
        return this;
    }

    public GalleryBuilder showSingleMediaType(final boolean showSingleMediaType) {
        return this;
    }

    public GalleryBuilder originalEnable(final boolean enable) {
        return this;
    }

    public GalleryBuilder maxOriginalSize(final int size) {
        return this;
    }

    public GalleryBuilder autoHideToolbarOnSingleTap(final boolean enable) {
        return this;
    }

    public GalleryBuilder setOnCheckedListener(final OnCheckedListener listener) {
        return this;
    }

    public void forResult(final int requestCode) {
        final Activity activity = picker.getActivity();
        // The spec is stored before the start request, so getSpec already returns these options
        // when the new screen is created.
        spec = this;
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class), requestCode);
    }
}
