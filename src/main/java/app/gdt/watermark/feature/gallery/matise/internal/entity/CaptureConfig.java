package app.gdt.watermark.feature.gallery.matise.internal.entity;

/**
 * Where a photo taken from the picker would be stored: public or private, with the FileProvider
 * authority that shares it. The picker's camera tile hands the request back to the caller, so
 * nothing here is read.
 */
public class CaptureConfig {

    public CaptureConfig(final boolean isPublic, final String authority, final String directory) {
    }
}
