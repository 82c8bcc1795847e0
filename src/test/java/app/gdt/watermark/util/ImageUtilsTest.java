/*
 * Tests ImageUtils under Robolectric against real temporary files and in-memory bitmaps. They
 * cover reading the EXIF orientation and rotating by it, scaling for upload and for thumbnails,
 * not leaving file descriptors open after reads, and sharing a photo without changing its file.
 */
package app.gdt.watermark.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void photoTakenSidewaysIsTurnedUprightFromItsExifTag() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is written after the JPEG is saved, so the pixels stay 40x20 while the tag says
        // to rotate by 90. The asserts then expect width and height swapped to 20x40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        int orientation = ImageUtils.readExifOrientation(file.getAbsolutePath());
        Bitmap upright = ImageUtils.rotateBitmapByExif(photo, orientation);

        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void flippedOrUnknownOrientationLeavesTheBitmap() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // assertSame demands the very same object, so a flip tag must give back the input bitmap
        // rather than a copy.
        assertSame(photo, ImageUtils.rotateBitmapByExif(photo, ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
    }

    @Test
    public void uploadScalesTheLongerSideTo1920BothWays() {
        // 4000x3000 scales by 1920/4000 = 0.48 to 1920x1440. 600x800 scales by 1920/800 = 2.4 to
        // 1440x1920, so a smaller image is enlarged rather than left as it is.
        Bitmap wide = ImageUtils.scaleForUpload(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888));
        Bitmap tallSmall = ImageUtils.scaleForUpload(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888));
        assertEquals(1920, wide.getWidth());
        assertEquals(1440, wide.getHeight());
        assertEquals(1440, tallSmall.getWidth());
        assertEquals(1920, tallSmall.getHeight());
    }

    @Test
    public void thumbnailOfATallImageFitsIn250() {
        Bitmap thumb = ImageUtils.scaleToThumbnail(Bitmap.createBitmap(260, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(250, thumb.getHeight());
        // The long side of 2000 maps to 250, a factor of 0.125. That makes the width 260 * 0.125 =
        // 32.5, which must come out as 32 rather than be rounded up to 33.
        assertEquals(32, thumb.getWidth());
    }

    @Test
    public void readingTheOrientationLeavesNoFileOpen() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // On Linux, /proc/self/fd lists the descriptors this process holds open. Counting it
        // before and after the reads shows whether any read leaves a file open.
        File fds = new File("/proc/self/fd");
        int before = fds.list().length;
        for (int i = 0; i < 50; i++) {
            ImageUtils.readExifOrientation(file.getAbsolutePath());
        }
        // Allowing fewer than 10 new entries across 50 reads tolerates unrelated descriptors but
        // still fails if each call leaks one.
        assertTrue(fds.list().length - before < 10);
    }

    @Test
    public void sharingThePhotoCopyItselfKeepsItsPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File copy = new File(context.getFilesDir(), "takePhoto.png");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The byte length is taken before sharing with false and must be unchanged afterwards, so
        // the call must not rewrite or truncate the file it is given.
        long size = copy.length();
        assertNotNull(ImageUtils.getShareUri(context, copy, false));
        assertEquals(size, copy.length());
    }
}
