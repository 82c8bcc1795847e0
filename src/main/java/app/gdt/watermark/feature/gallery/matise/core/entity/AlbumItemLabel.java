/*
 * Wraps one row of the album cursor built by AlbumLoader, giving its bucket id, cover path, count
 * and name, and swapping in a localized name for the All row.
 */
package app.gdt.watermark.feature.gallery.matise.core.entity;

import android.content.Context;
import android.database.Cursor;

import com.gdt.addwatermark.R;

/**
 * One row of the album list: a MediaStore bucket, or "All" (id {@link #ALBUM_ID_ALL}).
 */
public class AlbumItemLabel {

    public static final String ALBUM_ID_ALL = "-1";

    private final String id;
    private final String coverPath;
    private final String displayName;
    private final int count;

    private AlbumItemLabel(final String id, final String coverPath, final String displayName, final int count) {
        this.id = id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /** Reads the current row of a cursor with columns bucket_id, _data, bucket_display_name, count. */
    public static AlbumItemLabel fromCursor(final Cursor cursor) {
        // Columns are looked up by name, so the cursor's column order does not matter, but all
        // four must be present.
        return new AlbumItemLabel(
                cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getString(cursor.getColumnIndex("_data")),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getInt(cursor.getColumnIndex("count")));
    }

    public String getId() {
        return id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayName(final Context context) {
        // AlbumLoader gives the All row a null name, so that row takes its label from resources
        // instead.
        if (ALBUM_ID_ALL.equals(id)) {
            return context.getString(R.string.album_name_all);
        }
        return displayName;
    }
}
