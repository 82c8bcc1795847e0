package app.gdt.watermark.feature.gallery.matise.internal.entity;

/**
 * Where a photo taken from the picker would be stored: public or private, with the FileProvider
 * authority that shares it.
 */
public class CaptureConfig {

    public CaptureConfig(final boolean isPublic, final String authority, final String directory) {
    }
}
