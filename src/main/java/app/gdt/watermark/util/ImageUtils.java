/*
 * Gathers static helpers for image editing: percent mapping and dp conversion, bitmap copying,
 * scaling and rotation, gallery and camera intents, error dialogs, and files in the app's private
 * directory. The camera path ties several together: openCamera picks a takePhoto.jpg target,
 * getShareUri turns it into a file or content URI, and readExifOrientation with rotateBitmapByExif
 * can straighten the result. Directory paths are built by string concatenation, and
 * makeTakePhotoCopy reuses the takePhoto name, so each new copy overwrites the last.
 */
package app.gdt.watermark.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for image operations.
 */
public class ImageUtils {

  /**
   * Maps value in [min, max] to 0..100, e.g. 15 in [10, 20] gives 50. Equal min and max divide by
   * zero.
   */
  public static float toPercent(float value, float min, float max) {
    return (100 * (value - min)) / (max - min);
  }

  /**
   * Inverse of toPercent: 50 in [10, 20] gives 10 + 50 * 10 / 100 = 15; the product is a float, so
   * nothing is truncated to an integer.
   */
  public static float fromPercent(int percent, float min, float max) {
    return min + (percent * (max - min)) / 100;
  }

  public static int dpToPx(Context context, float dpValue) {
    DisplayMetrics metrics = context.getResources()
        .getDisplayMetrics();
    // applyDimension multiplies by the screen density and the cast truncates: 10 dp at density
    // 2.625 gives 26.25, returned as 26.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
  }

  public static Bitmap copyBitmap(Bitmap bitmap) {
    try{
      // Draws the source onto a new bitmap of the same size and config, so the result can be drawn
      // on without touching the source.
      Bitmap result =
              Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return result;
    }catch(OutOfMemoryError e){
      throw new OutOfMemoryError();
    }
  }

  /**
   * The longer side is brought down to maxSize. A 3000x1000 bitmap with maxSize 250 becomes
   * 250x83, and a 260x2000 one becomes 32x250.
   */
  public static Bitmap scaleToMaxSize(Bitmap bm, int maxSize) {
    // The first branch takes wide or square bitmaps; a tall one that is too wide is also too tall
    // and goes to the second. A bitmap within maxSize on both sides is returned as the same
    // object; otherwise a new one is made without filtering and the source is left as is.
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

  public static Bitmap scaleToThumbnail(Bitmap src) {
    final int maxSize = 250;
    return scaleToMaxSize(src, maxSize);
  }

  public static Bitmap scaleForUpload(Bitmap bm){
    try{
      final int maxSize = 1920;
      // Always resizes so the longer side is 1920, enlarging small images too: 1000x500 gives
      // ratio 2 and 1920x960, 600x1200 gives 960x1920, and a square goes to the second branch as
      // 1920x1920.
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
  /**
   * The chosen image comes back to the activity's onActivityResult with the given request code; if
   * no app can pick, a toast is shown instead.
   */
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
      // From Android 7 the output file lives in the app files directory and is passed as a content
      // URI with read permission; older versions use takePhoto.jpg at the external storage root
      // with a file URI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intentPicture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        file = getFileInAppDirectory("takePhoto.jpg",activity,"","");
      } else {
        file = new File(Environment.getExternalStorageDirectory(),"takePhoto.jpg");
      }

      // The file is named takePhoto.jpg, so getShareUri uses it directly instead of copying it.
      intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, getShareUri(activity, file, false));
      activity.startActivityForResult(intentPicture, code);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, "No camera", Toast.LENGTH_LONG).show();
    }
  }

  public static void setRoundedBackground(Dialog dialog){
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
  }

  public static void showErrorDialog(Context context) {
    showErrorDialog(context, null);
  }

  public static void showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
    // Any exception while building or showing the dialog is swallowed, so the caller gets neither
    // a dialog nor a signal.
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
              R.style.dialog));
      builder.setTitle("An error occurred");
      builder.setMessage(
          "There was an error while processing image, please check the image format and try again, \nIf it was still occurred please report to us");
      if (listener == null) {
        // AlertDialog buttons close the dialog on their own, so the empty listener only supplies
        // the button.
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
   * Same as showErrorDialog but with the caller's message; a null listener again gives a button
   * that only closes the dialog.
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

  /**
   * Rotate bitmap to specified angle.
   *
   * @param image   Input bitmap image.
   * @param orientation Angel of rotate bitmap.
   * @return Return rotate bitmap.
   */
  public static Bitmap rotateBitmap(Bitmap image, int orientation) {

    Matrix matrix = new Matrix();
    // Only 90, 180 and 270 set a rotation; any other nonzero value, such as 45, yields an
    // unrotated new bitmap.
    if (orientation == 90)
      matrix.postRotate(90);
    else if (orientation == 180)
      matrix.postRotate(180);
    else if (orientation == 270)
      matrix.postRotate(270);

    // 0 returns the input object itself, not a copy; 90 or 270 swap the sides, so 400x300 becomes
    // 300x400.
    if (orientation == 0)
      return image;
    else
      return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
  }

  public static Uri getShareUri(Context context, File file, boolean isPicAvailableOnline) {

    File fileToShare;

    // On Android 7 and later, local files are served through FileProvider under the authority
    // packageName + ".provider". A file named anything but takePhoto.jpg is first copied into the
    // app files directory, e.g. photo.PNG becomes takePhoto.PNG, and the URI of that copy is
    // returned. Older versions and online pictures get a plain file URI to the original.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isPicAvailableOnline) {

      if (!file.getName().equals("takePhoto.jpg")) {
        fileToShare = makeTakePhotoCopy(file, context);
      } else {
        fileToShare = file;
      }

      return FileProvider.getUriForFile(context,
          context.getApplicationContext().getPackageName() + ".provider", fileToShare);
    } else {
      return Uri.fromFile(file);
    }
  }

  public static File getAppDirectory(Context context, String package_path, String sub_path) {
    return getOrCreateAppDirectory(context, package_path, sub_path, true);
  }

  /**
   * Parts are joined without separators, so each must start with "/": files dir + "/a" + "/b"
   * gives files/a/b. The result of mkdir or mkdirs is not checked, so the returned File may not
   * exist.
   */
  public static File getOrCreateAppDirectory(Context context, String package_path, String sub_path, boolean createIfNotExist) {
    File path;
    if (context == null)
      return null;

    File context_path = context.getFilesDir();

    if (context_path == null) {
      // this is a recovery strategy in case when context.getFilesDir()
      // returns null
      String app_path = getAppFilesPath(context);

      if (app_path == null)
        return null; // granted for some reason we can't work correctly
      else {
        path = new File(app_path + package_path + sub_path);

        // This fallback uses mkdir, so only the last level is created and a missing parent leaves
        // the directory absent.
        if (createIfNotExist && (!path.exists()))
          path.mkdir();

        return path;
      }
    }

    path = new File(context_path.getAbsolutePath() + package_path + sub_path);

    if (createIfNotExist && (!path.exists()))
      path.mkdirs(); // may need several subdirectories?

    return path;
  }

  private static File makeTakePhotoCopy(File path, Context context) {
    File photoCopyFile;

    // The extension keeps its case in the new name; an extension outside the list, such as webp,
    // falls back to takePhoto.jpg.
    String extension = getFileExtension(path.getName());
    String fileName = (isImageFileName(extension)) ? "takePhoto." + extension : "takePhoto" + ".jpg";

    photoCopyFile = getFileInAppDirectory(fileName, context, "", "");

    try {
      // A file that is already this copy is served as it is; copying it onto itself would
      // empty it.
      if (!photoCopyFile.getCanonicalFile().equals(path.getCanonicalFile()))
        copyFile(path, photoCopyFile);

    } catch (IOException e) {
      // On failure the trace is printed and the target file is still returned, possibly missing or
      // partly written.
      e.printStackTrace();
    }

    return photoCopyFile;
  }

  public static File getFileInAppDirectory(String fname, Context context, String package_path, String sub_path) {
    if (context == null)
      return null;

    File dir = getAppDirectory(context, package_path, sub_path);

    if (dir != null)
      return new File(dir, fname);
    else
      return null;
  }

  /**
   * try to get app dir path manually, may not work
   *
   * @param context
   * @return
   */
  private static String getAppFilesPath(Context context) {
    try {
      PackageManager m = context.getPackageManager();
      String s = context.getPackageName();
      PackageInfo p = m.getPackageInfo(s, 0);
      s = p.applicationInfo.dataDir;

      return s + "/files";
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Get file extension from the file name
   *
   * @param file_name - checked file name without path
   * @return - returns extension without dot
   */
  public static String getFileExtension(String file_name) {
    // "a.tar.gz" gives "gz", while "name." and ".nomedia" give no extension, since a dot at index
    // 0 is not counted.
    String extension = "";

    int dot_position = file_name.lastIndexOf('.');

    if (dot_position > 0) {
      extension = file_name.substring(dot_position + 1);
    }

    return extension;
  }

  public static void copyFile(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src); // Read from the stream
    try {
      // An existing dst is overwritten from the start; if dst cannot be opened, the outer finally
      // still closes the source stream.
      OutputStream out = new FileOutputStream(dst); // Write to the stream
      try {
        byte[] buf = new byte[1024]; // 0.001 Mb of data
        int len; // The actual amount of data read

        while ((len = in.read(buf)) > 0) // Copy while data to copy
          out.write(buf, 0, len); // Write data to dst stream
      } finally {
        out.close(); // Close dst stream
      }
    } finally {
      in.close(); // Close src stream
    }

  }

  public static int readExifOrientation(String path) throws IOException {

    ExifInterface exif;

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      // starting from API 24 the EXIF data is read from a stream
      try (FileInputStream stream = new FileInputStream(path)) {
        exif = new ExifInterface(stream);
      }
    } else {
      // works only if the path is a file, not Uri
      exif = new ExifInterface(path);
    }

    // A missing orientation tag yields ORIENTATION_NORMAL, which rotateBitmapByExif maps to 0
    // degrees.
    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
  }

  public static Bitmap rotateBitmapByExif(Bitmap bitmap, int exifOrientation) {

    int degree = 0;

    // Only the three pure rotations map to an angle; normal, mirrored and transposed values fall
    // to the default and give 0, so the bitmap comes back unchanged.
    switch (exifOrientation) {

      case ExifInterface.ORIENTATION_ROTATE_90:
        degree = 90;
        break;

      case ExifInterface.ORIENTATION_ROTATE_180:
        degree = 180;
        break;

      case ExifInterface.ORIENTATION_ROTATE_270:
        degree = 270;
        break;

      default: {
      }
    }

    return rotateBitmap(bitmap, degree);

  }

  private static boolean isImageFileName(String extension) {
    String imageExtensions[] = new String[]{"png", "jpg", "jpeg", "gif", "bmp"};
    for (int i = 0; i < imageExtensions.length; i++) {
      // Lowercasing lets "JPG" match; endsWith also accepts any extension ending in one of the
      // five, such as "xjpg".
      if (extension.toLowerCase().endsWith(imageExtensions[i])) {
        return true;
      }
    }
    return false;
  }
}
