package app.gdt.watermark.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Copies run on a new background thread, so the method returns before the copy finishes and the
 * caller gets no completion signal or error.
 */
public class FileCopier {
    public static void copyFile(
            String filePathFrom,
            String filePathTo,
            String fileName
    ) {
        Thread copierThread = new Thread(() -> {
            try {
                File targetFile = new File(filePathTo);
                if (!targetFile.exists()){
                    // Creates only the last directory level; if parents are missing the open below
                    // fails and the copy is silently dropped.
                    targetFile.mkdir();
                }
                FileInputStream fis = new FileInputStream(filePathFrom);
                FileOutputStream fos = new FileOutputStream(filePathTo + "/" + fileName);

                // An 8-byte buffer means one read and write per 8 bytes, so large files copy
                // slowly.
                byte[] buffer = new byte[8];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                fis.close();
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        });
        copierThread.start();
    }
}
