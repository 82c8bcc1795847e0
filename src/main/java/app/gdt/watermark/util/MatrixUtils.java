package app.gdt.watermark.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Matrices that place a bitmap or a rect inside a view, and readers of a matrix's values.
 */
public class MatrixUtils {

    /**
     * Scales the bitmap to fit inside width x height, centred. Small bitmaps are scaled up.
     */
    public static Matrix fitCenterMatrix(Bitmap bitmap, int width, int height) {
        return fitCenterMatrix(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), width, height);
    }

    /**
     * CENTER keeps the aspect ratio; e.g. a 200x100 rect in 400x400 scales by 2 and sits 100 px
     * down.
     */
    public static Matrix fitCenterMatrix(RectF rect, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rect, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public static Matrix fitInsideMatrix(Bitmap bitmap, int width, int height) {
        // Same as fitCenterMatrix, so small bitmaps are scaled up here too.
        return fitCenterMatrix(bitmap, width, height);
    }

    /**
     * Maps the bitmap onto dst, centre-cropped, so that no empty bars are left.
     */
    public static Matrix rectToBitmapMatrix(Rect dst, Bitmap src) {
        // The larger ratio covers dst fully; e.g. 100x50 into 200x200 gives scale 4, and the 400
        // px wide image shifts 100 px left.
        float scale = Math.max(dst.width() / (float) src.getWidth(), dst.height() / (float) src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.left + (dst.width() - src.getWidth() * scale) / 2f,
                dst.top + (dst.height() - src.getHeight() * scale) / 2f);
        return matrix;
    }

    public static float getScale(Matrix matrix) {
        // Length of the first column, which holds under rotation for a uniform scale; e.g. scale 2
        // rotated 90 degrees gives 0 and 2, so 2.
        return (float) Math.hypot(getValue(matrix, Matrix.MSCALE_X), getValue(matrix, Matrix.MSKEW_Y));
    }

    public static float getScaleX(Matrix matrix) {
        // Raw entry; under rotation it is the scale times the cosine, not the scale itself.
        return getValue(matrix, Matrix.MSCALE_X);
    }

    public static float getScaleY(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_Y);
    }

    public static float getTranslateX(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(Matrix matrix) {
        return getValue(matrix, Matrix.MTRANS_Y);
    }

    private static float getValue(Matrix matrix, int index) {
        // A new array on each call; every getter copies all nine values to read one.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }
}
