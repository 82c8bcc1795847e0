/*
 * Lists the image formats the picker can show; each constant holds the mime string that toString
 * returns, and ofImage returns a fresh set of all five.
 */
package app.gdt.watermark.feature.gallery.matise;

import java.util.EnumSet;
import java.util.Set;

/**
 * Image types the picker can list, matched against MediaStore's mime_type column.
 */
public enum MimeTypeSet {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mimeType;

    MimeTypeSet(final String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MimeTypeSet> ofImage() {
        return EnumSet.allOf(MimeTypeSet.class);
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
