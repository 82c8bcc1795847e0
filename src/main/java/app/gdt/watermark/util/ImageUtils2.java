package app.gdt.watermark.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for image operations.
 */
public class ImageUtils2 {

    /**
     * Rotate bitmap to specified angle.
     *
     * @param image   Input bitmap image.
     * @param orientation Angel of rotate bitmap.
     * @return Return rotate bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap image, int orientation) {

        // Only 90, 180 and 270 add a rotation; any other value leaves the matrix as identity.
        Matrix matrix = new Matrix();
        if (orientation == 90)
            matrix.postRotate(90);
        else if (orientation == 180)
            matrix.postRotate(180);
        else if (orientation == 270)
            matrix.postRotate(270);

        // 0 returns the same bitmap instance; every other value, including unsupported angles,
        // returns a new bitmap.
        if (orientation == 0)
            return image;
        else
            return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public static Uri getShareUri(Context context, File file, boolean isPicAvailableOnline) {

        File fileToShare;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isPicAvailableOnline) {

            // Files not already named takePhoto.jpg are first copied into the app directory, and
            // the provider serves the copy.
            if (!file.getName().equals("takePhoto.jpg")) {
                fileToShare = makeTakePhotoCopy(file, context);
            } else {
                fileToShare = file;
            }

            // The authority must match the provider declared as the package name plus ".provider".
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
     * Returns null when context is null or no files path can be found. The path is joined as plain
     * strings, so package_path and sub_path need their own leading separators.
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
                // In this fallback only the last level is created with mkdir; if parents are
                // missing creation fails silently.
                path = new File(app_path + package_path + sub_path);

                if (createIfNotExist && (!path.exists()))
                    path.mkdir();

                return path;
            }
        }

        path = new File(context_path.getAbsolutePath() + package_path + sub_path);

        // The mkdirs result is not checked; the path is returned whether or not creation worked.
        if (createIfNotExist && (!path.exists()))
            path.mkdirs(); // may need several subdirectories?

        return path;
    }

    private static File makeTakePhotoCopy(File path, Context context) {
        File photoCopyFile;

        String extension = getFileExtension(path.getName());
        // Keeps the source extension when it looks like an image, otherwise uses jpg. Example:
        // "photo.PNG" gives "takePhoto.PNG", "doc.txt" gives "takePhoto.jpg".
        String fileName = (isImageFileName(extension)) ? "takePhoto." + extension : "takePhoto" + ".jpg";

        photoCopyFile = getFileInAppDirectory(fileName, context, "", "");

        try {
            // A file that is already this copy is served as it is; copying it onto itself would
            // empty it.
            if (!photoCopyFile.getCanonicalFile().equals(path.getCanonicalFile()))
                copyFile(path, photoCopyFile);

        } catch (IOException e) {
            // A failed copy is only logged; the target file is still returned and may be missing
            // or partial.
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

            // Rebuilds the usual files path as dataDir plus "/files"; any failure gives null.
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
        String extension = "";

        int dot_position = file_name.lastIndexOf('.');

        // No dot, or a dot only at position 0 as in ".nomedia", gives an empty extension;
        // "a.tar.gz" gives "gz".
        if (dot_position > 0) {
            extension = file_name.substring(dot_position + 1);
        }

        return extension;
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src); // Read from the stream
        try {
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

        // The stream constructor needs API 24; "above M" (23) is the same boundary.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // starting from API 24 the EXIF data is read from a stream
            try (FileInputStream stream = new FileInputStream(path)) {
                exif = new ExifInterface(stream);
            }
        } else {
            // works only if the path is a file, not Uri
            exif = new ExifInterface(path);
        }

        // A missing orientation tag yields ORIENTATION_NORMAL.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap rotateBitmapByExif(Bitmap bitmap, int exifOrientation) {

        int degree = 0;

        // Only plain rotations are mapped; flipped and transposed orientations fall to 0 and the
        // bitmap comes back unchanged.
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
            // endsWith means an extension such as "xjpg" also counts as an image.
            if (extension.toLowerCase().endsWith(imageExtensions[i])) {
                return true;
            }
        }
        return false;
    }
}
