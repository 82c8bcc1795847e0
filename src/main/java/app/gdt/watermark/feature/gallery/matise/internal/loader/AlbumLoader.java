/*
 * Reads MediaStore images of the given mime types. queryAlbums walks every match once, newest
 * first, and folds the matches into one row per bucket behind a synthetic All row; queryMedia
 * returns one bucket's images, or all of them for the All id. Both use query to build the
 * selection, and the caller owns the returned cursor.
 */
package app.gdt.watermark.feature.gallery.matise.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.gdt.watermark.feature.gallery.matise.MimeTypeSet;
import app.gdt.watermark.feature.gallery.matise.core.entity.AlbumItemLabel;

/**
 * Reads the device's images from MediaStore: the album list ("All" first, then one row per
 * bucket, newest first) and the images of one album.
 */
public final class AlbumLoader {

    private static final String COLUMN_COUNT = "count";
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    private AlbumLoader() {
    }

    /** Rows with columns _id, bucket_id, _data (cover), bucket_display_name, count. */
    public static Cursor queryAlbums(final Context context, final Set<MimeTypeSet> mimeTypes) {
        final MatrixCursor albums = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, COLUMN_COUNT});
        final LinkedHashMap<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        int total = 0;
        final Cursor cursor = query(context, new String[]{MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, mimeTypes, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String bucketId = cursor.getString(0);
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    // A bucket's row is made on its first image, which under ORDER_BY is its
                    // newest, so that image becomes the cover; _id counts up from 1 in first-seen
                    // order, leaving 0 for All.
                    row = new Object[]{buckets.size() + 1, bucketId, cursor.getString(1), cursor.getString(2), 0};
                    buckets.put(bucketId, row);
                }
                // Example: A in bucket 1, B in bucket 2, C in bucket 1 give bucket 1 count 2,
                // cover A; bucket 2 count 1, cover B; All count 3, cover A.
                row[4] = (Integer) row[4] + 1;
                if (allCover == null) {
                    allCover = cursor.getString(1);
                }
                total++;
            }
            cursor.close();
        }
        // The All row is added first even with no images or a null cursor, and then has a null
        // cover and count 0; its null name is filled in by AlbumItemLabel.
        albums.addRow(new Object[]{0, AlbumItemLabel.ALBUM_ID_ALL, allCover, null, total});
        for (final Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }

    /** Rows with columns _id, _data of one album's images (every image for "All"). */
    public static Cursor queryMedia(final Context context, final String albumId, final Set<MimeTypeSet> mimeTypes) {
        // A null bucket id drops the bucket clause, so the All row lists every matching image.
        return query(context, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                mimeTypes, AlbumItemLabel.ALBUM_ID_ALL.equals(albumId) ? null : albumId);
    }

    private static Cursor query(final Context context, final String[] projection,
                                final Set<MimeTypeSet> mimeTypes, final String bucketId) {
        final List<String> args = new ArrayList<>();
        final StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        for (final MimeTypeSet type : mimeTypes) {
            // There is one placeholder per type: {JPEG, PNG} with bucket 42 gives mime_type IN
            // (?,?) AND bucket_id=? with the arguments image/jpeg, image/png and 42.
            selection.append(args.isEmpty() ? "?" : ",?");
            args.add(type.toString());
        }
        selection.append(')');
        if (bucketId != null) {
            selection.append(" AND " + MediaStore.Images.Media.BUCKET_ID + "=?");
            args.add(bucketId);
        }
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), args.toArray(new String[0]), ORDER_BY);
    }
}
