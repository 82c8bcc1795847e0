/*
 * Fills the three view fields of a SavedAdapter.GalleryHolder by id from the row view.
 * ButterKnife.bind, called in the holder's constructor, finds this class by name. Each lookup
 * throws an error naming the field if the view is missing or has the wrong type.
 */
package app.gdt.watermark.feature.saved.re_parent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class SavedAdapter$GalleryHolder_ViewBinding implements Unbinder {
    public SavedAdapter$GalleryHolder_ViewBinding(SavedAdapter.GalleryHolder galleryHolder, View view) {
        galleryHolder.reImv = Utils.findRequiredViewAsType(view, R.id.reImv, "field 'reImv'", RecyclerView.class);
        galleryHolder.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
        galleryHolder.txtCount = Utils.findRequiredViewAsType(view, R.id.txt_count, "field 'txtCount'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
