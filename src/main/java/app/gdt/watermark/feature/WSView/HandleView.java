/*
 * Base view holding four corner handle icons plus public selected and toggled flags and a
 * transform matrix for subclasses. The constructor decodes the delete, rotate, flip and scale
 * icons and shrinks each to a square of handleSize pixels (15 dp), and drawHandles places them at
 * a rectangle's corners after mapping those corners through a matrix. strokePaint stays null until
 * a subclass calls initStrokePaint.
 */
package app.gdt.watermark.feature.WSView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.gdt.addwatermark.R;

import app.gdt.watermark.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class HandleView extends View {

    protected Bitmap rotateIcon;
    protected Bitmap scaleIcon;
    protected Bitmap deleteIcon;
    protected Bitmap flipIcon;
    protected int handleSize;
    protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint strokePaint;

    public boolean selected = false;
    public Matrix transformMatrix = new Matrix();
    public boolean toggled = false;

    public HandleView(Context context) {
        super(context);
        loadIcons();
    }

    private void loadIcons() {
        // handleSize comes first because every scaled icon and every handle disc is sized from it.
        handleSize = ImageUtils.dpToPx(getContext(), 15.0F);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_view);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rotate_view);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_h_);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scale_view);

        // Scaling once here means drawing never resizes bitmaps; false skips filtering while
        // shrinking.
        scaleIcon = Bitmap.createScaledBitmap(scaleIcon, handleSize, handleSize, false);
        deleteIcon = Bitmap.createScaledBitmap(deleteIcon, handleSize, handleSize, false);
        flipIcon = Bitmap.createScaledBitmap(flipIcon, handleSize, handleSize, false);
        rotateIcon = Bitmap.createScaledBitmap(rotateIcon, handleSize, handleSize, false);
        initFillPaint();
    }

    private void initFillPaint() {
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(Color.WHITE);
    }

    protected void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
    }

    protected void drawHandles(Canvas canvas, RectF dst, Matrix matrix) {
        List<float[]> dstPoints = new ArrayList<>();
        dstPoints.add(new float[]{dst.right, dst.bottom}); // Scale Bottom Right
        dstPoints.add(new float[]{dst.left, dst.top}); // Rotate Top Left
        dstPoints.add(new float[]{dst.right, dst.top}); // Flip Top Right
        dstPoints.add(new float[]{dst.left, dst.bottom}); // Delete Bottom Left
        // mapPoints writes the transformed coordinates back into each array, turning local
        // rectangle corners into canvas coordinates.
        for (float[] dstPoint : dstPoints) matrix.mapPoints(dstPoint);

        // Clearing the canvas matrix keeps handles upright and at fixed on-screen size however the
        // content is rotated or scaled; later drawing on this canvas also uses the identity
        // matrix.
        canvas.setMatrix(null);
        // Top Right
        canvas.drawCircle(dstPoints.get(2)[0], dstPoints.get(2)[1], handleSize, fillPaint);
        // Each handle is a white disc of radius handleSize with the icon centred on it; handleSize
        // / 2 is integer division, so a 45 px handle offsets the icon by 22 px.
        canvas.drawBitmap(flipIcon, dstPoints.get(2)[0] - handleSize / 2, dstPoints.get(2)[1] - handleSize / 2, null);
        // Bottom Left
        canvas.drawCircle(dstPoints.get(3)[0], dstPoints.get(3)[1], handleSize, fillPaint);
        canvas.drawBitmap(deleteIcon, dstPoints.get(3)[0] - handleSize / 2, dstPoints.get(3)[1] - handleSize / 2, null);
        // Top Left
        canvas.drawCircle(dstPoints.get(1)[0], dstPoints.get(1)[1], handleSize, fillPaint);
        canvas.drawBitmap(rotateIcon, dstPoints.get(1)[0] - handleSize / 2, dstPoints.get(1)[1] - handleSize / 2, null);
        // Bottom Right
        canvas.drawCircle(dstPoints.get(0)[0], dstPoints.get(0)[1], handleSize, fillPaint);
        canvas.drawBitmap(scaleIcon, dstPoints.get(0)[0] - handleSize / 2, dstPoints.get(0)[1] - handleSize / 2, null);
    }

    /**
     * Flips toggled and always clears selected, then redraws.
     */
    public void toggleState() {
        toggled = !toggled;
        selected = false;
        invalidate();
    }
}
