/*
 * ImageView that draws its bitmap through one matrix it owns, mapping bitmap pixels to view pixels
 * inside the padding. Loading decodes a file synchronously and clears the laid-out flag, so the
 * next layout calls onImageLaidOut, the hook where subclasses fit the image. The post* methods
 * change the matrix in view coordinates and push it to the view. Scaling and rotating also report
 * the new scale or angle to the listener; translating reports nothing.
 */
package app.gdt.watermark.feature.crop.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.gdt.watermark.util.MatrixUtils;

/**
 * Shows a bitmap under a matrix that can be scaled, rotated and moved. The matrix maps bitmap
 * pixels to view pixels inside the padding.
 */
public class TransformImageView extends ImageView {
    protected final Matrix currentImageMatrix = new Matrix();
    /**
     * Scratch array for reading the matrix, reused by every getCurrentAngle call.
     */
    private final float[] matrixValues = new float[9];
    protected int thisWidth, thisHeight;
    protected Bitmap bitmap;
    /**
     * False from the moment a new bitmap is set until onImageLaidOut runs.
     */
    protected boolean bitmapLaidOut;
    protected Uri outputUri;
    protected TransformImageListener transformImageListener;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        this.transformImageListener = transformImageListener;
    }

    /**
     * Decodes the input and shows it; the crop is later written to the output.
     */
    public void setImageUri(Uri imageUri, Uri outputUri) {
        this.outputUri = outputUri;
        try {
            // loadBitmap calls back before it returns, so the bitmap is in place when this method
            // returns. An unreadable or undecodable file goes to onLoadFailure instead.
            loadBitmap(imageUri, loaded -> {
                bitmap = loaded;
                bitmapLaidOut = false;
                setImageBitmap(loaded);
            });
        } catch (Exception e) {
            if (transformImageListener != null) {
                transformImageListener.onLoadFailure(e);
            }
        }
    }

    public void loadBitmap(Uri uri, BitmapLoadCallback callback) throws IOException {
        Bitmap loaded;
        // The Uri's path is opened as a plain file, so only Uris whose path is a readable file
        // load.
        try (InputStream in = new FileInputStream(uri.getPath())) {
            loaded = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot decode; that null becomes an exception
        // here.
        if (loaded == null) {
            throw new IOException("Cannot decode " + uri);
        }
        // One drawable unit is one bitmap pixel, whatever the screen density.
        loaded.setDensity(Bitmap.DENSITY_NONE);
        callback.onBitmapLoaded(loaded);
    }

    /**
     * View pixels per bitmap pixel.
     */
    public float getCurrentScale() {
        return MatrixUtils.getScale(currentImageMatrix);
    }

    public float getCurrentAngle() {
        // For a rotation by a at scale s, the matrix holds MSCALE_X = s cos a and MSKEW_X = -s sin
        // a, so atan2 gives -a and the negation turns it into a; a 90 degree turn reads 90, and
        // results lie in (-180, 180].
        currentImageMatrix.getValues(matrixValues);
        // 0 - a rather than -a, so that no turn reads 0.0 and not -0.0
        return 0f - (float) Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }

    public void postScale(float deltaScale, float px, float py) {
        currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(currentImageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        currentImageMatrix.postRotate(deltaAngle, px, py);
        setImageMatrix(currentImageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onRotate(getCurrentAngle());
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        currentImageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(currentImageMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs when the size changed or when a new bitmap has arrived since the last fit.
        if (changed || (bitmap != null && !bitmapLaidOut)) {
            thisWidth = right - left - getPaddingLeft() - getPaddingRight();
            thisHeight = bottom - top - getPaddingTop() - getPaddingBottom();
            if (bitmap != null) {
                onImageLaidOut();
            }
        }
    }

    protected void onImageLaidOut() {
        bitmapLaidOut = true;
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }
}
