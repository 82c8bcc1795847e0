package app.gdt.watermark.feature.crop.ucrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The image with the crop frame over it, both the full size of this view with the same padding.
 * A new ratio on the image moves the frame, and a new frame is passed back to the image.
 */
public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        // The same padding goes on both views so their inner coordinates match.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        cropImageView.setPadding(padding, padding, padding, padding);
        overlayView.setPadding(padding, padding, padding, padding);
        addView(cropImageView);
        // Added last, the overlay draws on top and gets touches before the image.
        addView(overlayView);
        // Each view passes changes to the other: a ratio from the image moves the frame, and a
        // frame from the overlay becomes the image's crop rect.
        cropImageView.cropBoundsChangeListener = overlayView::setTargetAspectRatio;
        overlayView.overlayViewChangeListener = cropImageView::setCropRect;
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
