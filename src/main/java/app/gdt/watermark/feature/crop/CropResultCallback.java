/*
 * Receives the outcome of the cropAndSaveImage call started by CropActivity's done button, reading
 * the activity's package-private views directly. On success the saved file is loaded back as a
 * bitmap and stored in BitmapCache.largeBitmap. SignatureActivity is then started and the crop
 * screen finishes. On failure the progress view is hidden and the done button shown again, so the
 * user can retry.
 */
package app.gdt.watermark.feature.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.ucrop.TransformImageView;
import app.gdt.watermark.feature.signature.SignatureActivity;

import com.gdt.addwatermark.R;
import com.yalantis.ucrop.callback.BitmapCropCallback;

class CropResultCallback implements BitmapCropCallback {
    final CropActivity activity;

    CropResultCallback(CropActivity cropActivity) {
        activity = cropActivity;
    }

    @Override
    public void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        try {
            // The offset and size arguments are not used; only the saved file at resultUri is
            // reloaded.
            activity.cropView.getCropImageView().loadBitmap(resultUri, new TransformImageView.BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    BitmapCache.largeBitmap = bitmap;
                    Intent intent = new Intent(activity, SignatureActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            // Hides the crop frame as soon as the load is requested, so it is no longer drawn over
            // the image.
            activity.overlayView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCropFailure(Throwable th) {
        activity.findViewById(R.id.progressSave).setVisibility(View.INVISIBLE);
        activity.doneButton.setVisibility(View.VISIBLE);
    }
}
