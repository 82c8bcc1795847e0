package app.gdt.watermark.feature.crop.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;

/**
 * The image under the crop frame: drag moves it, pinch scales it, and a two-finger turn rotates it
 * unless turned off. Between gestures it is kept covering {@link #cropRect}.
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * The crop frame in the same coordinates as the image matrix (inside the padding).
     */
    public final RectF cropRect = new RectF();
    private float targetAspectRatio;
    private boolean rotateEnabled = true;
    /**
     * Angle of the line between the first two pointers at the previous multi-pointer event.
     */
    private float lastAngle;
    private ScaleListener scaleListener;
    CropBoundsChangeListener cropBoundsChangeListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public interface ScaleListener {
        void onScaleChanged();
    }

    interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    public GestureCropImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll reports the distance as previous minus current position, so it is
                // negated to make the image follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /**
     * Wrapping is done at once, so there is no animation to stop.
     */
    public void cancelAllAnimations() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotateEnabled && event.getPointerCount() > 1) {
            // Angle in degrees of the line from pointer 0 to pointer 1, within -180..180.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            // On other actions, such as a second finger going down, only the angle is recorded, so
            // the first move turns from a fresh angle rather than a stale one.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Wraps the step into -180..180. For example, going from 170 to -170 gives (-340 +
                // 540) % 360 - 180 = 20, a small turn rather than -340. The sum is never negative,
                // so % behaves.
                postRotate((angle - lastAngle + 540) % 360 - 180, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastAngle = angle;
        }
        // Both detectors see every event, so a pinch can move and scale the image in the same
        // gesture.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // Wrapping runs only when the last finger lifts; a second finger lifting alone does not
        // trigger it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds();
        }
        return true;
    }

    @Override
    public void postScale(float deltaScale, float px, float py) {
        super.postScale(deltaScale, px, py);
        // Also fires for the zoom done by setImageToWrapCropBounds.
        if (scaleListener != null) {
            scaleListener.onScaleChanged();
        }
    }

    /**
     * Rotates around the centre of the crop frame.
     */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY());
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
    }

    /**
     * Takes the overlay's frame (view coordinates) as the crop frame, covers it, and tells the
     * scale listener, since the frame's size in image pixels has changed.
     */
    void setCropRect(RectF viewCropRect) {
        targetAspectRatio = viewCropRect.width() / viewCropRect.height();
        cropRect.set(viewCropRect);
        // The overlay's frame is in view coordinates, while the matrix maps into the padded area.
        // Both views carry the same padding, so subtracting it lines the two up.
        cropRect.offset(-getPaddingLeft(), -getPaddingTop());
        setImageToWrapCropBounds();
        if (scaleListener != null) {
            scaleListener.onScaleChanged();
        }
    }

    /**
     * Sets the largest rect of the given width/height ratio centred in width x height, moved by left, top.
     */
    static void fitRect(RectF out, float ratio, int width, int height, int left, int top) {
        // Example: ratio 1.5 in 300 x 300 gives h = 200, which fits, so the result is (0, 50, 300,
        // 250). Integer truncation can make the rect up to a pixel short of the exact ratio.
        int h = (int) (width / ratio);
        if (h > height) {
            int w = (int) (height * ratio);
            int halfDiff = (width - w) / 2;
            out.set(left + halfDiff, top, left + halfDiff + w, top + height);
        } else {
            int halfDiff = (height - h) / 2;
            out.set(left, top + halfDiff, left + width, top + halfDiff + h);
        }
    }

    /**
     * The frame takes the target ratio (the image's own at first) and the image is fitted to cover it.
     */
    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        // 0 means no ratio has been set yet.
        if (targetAspectRatio == 0) {
            targetAspectRatio = width / height;
        }
        fitRect(cropRect, targetAspectRatio, thisWidth, thisHeight, 0, 0);
        // Taking the larger factor makes the image cover the frame in both directions. Example: a
        // 1000 x 500 bitmap and a 300 x 300 frame give max(0.3, 0.6) = 0.6, so the image is 600 x
        // 300, moved left by 150 to centre it.
        float scale = Math.max(cropRect.width() / width, cropRect.height() / height);
        currentImageMatrix.reset();
        currentImageMatrix.postScale(scale, scale);
        currentImageMatrix.postTranslate((cropRect.width() - width * scale) / 2 + cropRect.left,
                (cropRect.height() - height * scale) / 2 + cropRect.top);
        setImageMatrix(currentImageMatrix);
        // The overlay fits its frame to this ratio and passes it back through setCropRect. That
        // path does not call this listener again, so the exchange stops there.
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
            transformImageListener.onRotate(getCurrentAngle());
        }
    }

    /**
     * The crop frame's bounds in bitmap pixels.
     */
    private RectF cropBoundsInBitmap() {
        Matrix inverse = new Matrix();
        currentImageMatrix.invert(inverse);
        RectF bounds = new RectF(cropRect);
        // When the image is rotated, this is the axis-aligned box around the frame in bitmap
        // space, which is larger than the frame itself.
        inverse.mapRect(bounds);
        return bounds;
    }

    /**
     * Zooms in around the frame's centre if the image is too small to cover the frame, then moves
     * it so that no part of the frame is left uncovered.
     */
    public void setImageToWrapCropBounds() {
        // Before layout there is no fitted frame or matrix to correct.
        if (!bitmapLaidOut) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        RectF bounds = cropBoundsInBitmap();
        // A value above 1 means the frame spans more bitmap pixels than the bitmap has in at least
        // one direction. For example, bounds 1200 wide over a 1000-pixel bitmap gives 1.2.
        float deltaScale = Math.max(bounds.width() / width, bounds.height() / height);
        if (deltaScale > 1) {
            postScale(deltaScale, cropRect.centerX(), cropRect.centerY());
            bounds = cropBoundsInBitmap();
        }
        // preTranslate works in bitmap units and shifts the frame's bitmap bounds by -dx. So dx =
        // bounds.left moves that edge to 0, and dx = right - width pulls the right edge back to
        // the bitmap's edge.
        float dx = bounds.left < 0 ? bounds.left : Math.max(bounds.right - width, 0);
        float dy = bounds.top < 0 ? bounds.top : Math.max(bounds.bottom - height, 0);
        if (dx != 0 || dy != 0) {
            currentImageMatrix.preTranslate(dx, dy);
            setImageMatrix(currentImageMatrix);
        }
    }

    /**
     * Draws the part of the bitmap under the frame, as it is shown (rotation included), at one
     * bitmap pixel per output pixel, and writes it to the output Uri off the main thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        cancelAllAnimations();
        // Runs first so the frame lies over the bitmap before the output size and offsets are
        // taken.
        setImageToWrapCropBounds();
        final float scale = getCurrentScale();
        final RectF crop = new RectF(cropRect);
        // The frame and matrix are copied on the main thread so that gestures during the save do
        // not change what is drawn.
        final Matrix matrix = new Matrix(currentImageMatrix);
        final Bitmap source = bitmap;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Output size in bitmap pixels. For example, a 300-pixel-wide frame at scale 0.5
                // gives 600.
                int cropWidth = Math.round(crop.width() / scale), cropHeight = Math.round(crop.height() / scale);
                RectF imageRect = new RectF(0, 0, source.getWidth(), source.getHeight());
                matrix.mapRect(imageRect);
                // Offset of the frame from the top left of the shown image's bounding box, in
                // bitmap pixels.
                int offsetX = Math.round((crop.left - imageRect.left) / scale);
                int offsetY = Math.round((crop.top - imageRect.top) / scale);
                matrix.postTranslate(-crop.left, -crop.top);
                // Moves the frame's corner to the origin, then undoes the display scale, so one
                // bitmap pixel becomes one output pixel.
                matrix.postScale(1 / scale, 1 / scale);
                Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
                new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                try (FileOutputStream out = new FileOutputStream(outputUri.getPath())) {
                    result.compress(format, quality, out);
                }
                handler.post(() -> callback.onBitmapCropped(outputUri, offsetX, offsetY, cropWidth, cropHeight));
            } catch (Exception | OutOfMemoryError e) {
                handler.post(() -> callback.onCropFailure(e));
            }
        }).start();
    }
}
