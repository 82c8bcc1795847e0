package app.gdt.watermark.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.gdt.addwatermark.R;

import java.io.File;

public class ImageUtils {

  /**
   * Maps value in [min, max] to 0..100, e.g. 15 in [10, 20] gives 50. Equal min and max divide by
   * zero.
   */
  public static float toPercent(float value, float min, float max) {
    return (100 * (value - min)) / (max - min);
  }

  /**
   * Inverse of toPercent: 50 in [10, 20] gives 15.
   */
  public static float fromPercent(int percent, float min, float max) {
    return min + (percent * (max - min)) / 100;
  }

  public static int dpToPx(Context context, float dpValue) {
    DisplayMetrics metrics = context.getResources()
        .getDisplayMetrics();
    // Truncates, so 1.5 px becomes 1.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
  }

  /**
   * Draws into a new bitmap of the same size and config.
   */
  public static Bitmap copyBitmap(Bitmap bitmap) {
    try{
      Bitmap result =
              Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return result;
    }catch(OutOfMemoryError e){
      // Replaces the error with one that has no message.
      throw new OutOfMemoryError();
    }
  }

  /**
   * The longer side is brought down to maxSize. A 3000x1000 bitmap with maxSize 250 becomes
   * 250x83, and a 260x2000 one becomes 32x250.
   */
  public static Bitmap scaleToMaxSize(Bitmap bm, int maxSize) {
    if (bm.getWidth() > maxSize && bm.getWidth() >= bm.getHeight()) {
      float ratio = (float) bm.getWidth() / (float) bm.getHeight();
      int w = maxSize;
      int h = (int) (maxSize / ratio);
      bm = Bitmap.createScaledBitmap(bm, w, h, false);
    } else if (bm.getHeight() > maxSize) {
      float ratio = (float) bm.getWidth() / (float) bm.getHeight();
      int w = (int) (maxSize * ratio);
      int h = maxSize;
      bm = Bitmap.createScaledBitmap(bm, w, h, false);
    }

    return bm;
  }

  /**
   * Thumbnails fit within 250 px; smaller images are returned unchanged.
   */
  public static Bitmap scaleToThumbnail(Bitmap src) {
    final int maxSize = 250;
    return scaleToMaxSize(src, maxSize);
  }

  /**
   * Always rescales, even upward: the longer side becomes 1920. 4000x3000 gives 1920x1440, and
   * 800x600 grows to 1920x1440. Square images take the else branch.
   */
  public static Bitmap scaleForUpload(Bitmap bm){
    try{
      final int maxSize = 1920;
      if (bm.getWidth() > bm.getHeight()) {
        float ratio = (float) bm.getWidth() / (float) bm.getHeight();
        int w = maxSize;
        int h = (int) (maxSize / ratio);
        bm = Bitmap.createScaledBitmap(bm, w, h, false);
      } else {
        float ratio = (float) bm.getWidth() / (float) bm.getHeight();
        int w = (int) (maxSize * ratio);
        int h = maxSize;
        bm = Bitmap.createScaledBitmap(bm, w, h, false);
      }
      return bm;
    }catch (OutOfMemoryError e){
      throw new OutOfMemoryError();
    }

  }
  public static void openGallery(Activity activity,int code) {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    try {
      activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, activity.getString(R.string.save_image_lib_no_gallery),
              Toast.LENGTH_SHORT).show();
    }
  }
  public static void openCamera(Activity activity,int code) {
    try {
      Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      File file;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intentPicture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From N on, a plain file URI in an intent throws, so the file sits in the app directory
        // and is shared via getShareUri.
        file = ImageUtils2.getFileInAppDirectory("takePhoto.jpg",activity,"","");
      } else {
        file = new File(Environment.getExternalStorageDirectory(),"takePhoto.jpg");
      }

      // The camera writes the full image to this URI rather than returning a thumbnail.
      intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils2.getShareUri(activity, file, false));
      activity.startActivityForResult(intentPicture, code);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, "No camera", Toast.LENGTH_LONG).show();
    }
  }

  public static void setRoundedBackground(Dialog dialog){
    // Clears the default window background so the rounded drawable's corners are not drawn over a
    // square fill.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
  }

  public static void showErrorDialog(Context context) {
    showErrorDialog(context, null);
  }

  /**
   * With no listener, Accept just closes the dialog. Any exception from building or showing is
   * swallowed.
   */
  public static void showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
              R.style.dialog));
      builder.setTitle("An error occurred");
      builder.setMessage(
          "There was an error while processing image, please check the image format and try again, \nIf it was still occurred please report to us");
      if (listener == null) {
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
      } else {
        builder.setPositiveButton("Accept", listener);
      }
      builder.show();
    }catch (Exception e){

    }
  }

  /**
   * Same as showErrorDialog but with a caller-supplied message.
   */
  public static void showErrorDialogWithMessage(Context context,String message, DialogInterface.OnClickListener listener){
    try {
      AlertDialog.Builder builder =
              new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialog));
      builder.setTitle("An error occurred");
      builder.setMessage(message);
      if (listener == null) {
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
      } else {
        builder.setPositiveButton("Accept", listener);
      }
      builder.show();

    }catch (Exception e){

    }
  }


}
