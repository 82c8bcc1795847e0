package app.gdt.watermark.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Copies run on a new background thread, so the method returns before the copy finishes. The
 * returned Future gives true once the file is copied, or false if the copy failed.
 */
public class FileCopier {
    public static Future<Boolean> copyFile(
            String filePathFrom,
            String filePathTo,
            String fileName
    ) {
        FutureTask<Boolean> copier = new FutureTask<>(() -> {
            try {
                File targetFile = new File(filePathTo);
                if (!targetFile.exists()){
                    // Creates the missing parent directories too.
                    targetFile.mkdirs();
                }
                try (FileInputStream fis = new FileInputStream(filePathFrom);
                     FileOutputStream fos = new FileOutputStream(filePathTo + "/" + fileName)) {

                    // An 8-byte buffer means one read and write per 8 bytes, so large files copy
                    // slowly.
                    byte[] buffer = new byte[8];
                    int count;
                    while ((count = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }

                    fos.flush();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        Thread copierThread = new Thread(copier);
        copierThread.start();
        return copier;
    }
}
