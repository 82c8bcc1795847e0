package app.gdt.watermark.storage;

import java.io.File;
import java.io.IOException;

import app.gdt.watermark.util.ImageUtils;

/**
 * File copies into the app's own folders.
 */
public class FileHelper {

    /**
     * Copies srcPath to destDir/fileName, creating destDir first. A failed copy is only logged.
     */
    public static void copyFile(String srcPath, String destDir, String fileName) {
        File dir = new File(destDir);
        // An existing folder is fine; if it cannot be made, the copy below fails and is only
        // logged.
        dir.mkdirs();
        try {
            ImageUtils.copyFile(new File(srcPath), new File(dir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
