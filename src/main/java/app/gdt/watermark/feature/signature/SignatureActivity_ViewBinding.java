/*
 * Connects SignatureActivity's layout to the activity in one pass: the constructor finds each view
 * under the given root, casts it to the field's type, stores it on the activity, and gives the
 * tappable ones a debounced listener that forwards to the activity's single onViewClicked method.
 * Every lookup is required, so a layout lacking any listed ID, or holding a view of the wrong
 * class, makes the constructor throw and leaves later fields unset. Six views are looked up only
 * for their clicks and never stored, and unbind has no body, so nothing set here is undone.
 */
package app.gdt.watermark.feature.signature;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

/**
 * Bind views in SignatureActivity
 *
 */
public class SignatureActivity_ViewBinding implements Unbinder {
    /**
     * source is the root searched for every ID; the fields below are usable by the activity as
     * soon as this constructor returns.
     */
    public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
        // llPip, llContainer and rootView must all be RelativeLayouts in the layout;
        // findRequiredViewAsType throws if the element is some other class.
        target.llPip = Utils.findRequiredViewAsType(source, R.id.llPip, "field 'llPip'", RelativeLayout.class);
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'llContainer'", RelativeLayout.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        // Views that are both stored and clickable are fetched once as a plain View, cast into the
        // field, then given a listener, so the field and the listener always refer to the same
        // object; the same steps repeat for the six ll...Sign layouts and the four watermark text
        // buttons below.
        View view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onViewClicked'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        // Every listener in this constructor calls the same onViewClicked, so the activity must
        // tell taps apart by the clicked view's ID; DebouncingOnClickListener drops a second tap
        // that arrives before the first has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });

        // The text and image views from here to imvFilter are stored without any listener set on
        // them here.
        target.tvSign = Utils.findRequiredViewAsType(source, R.id.tvSign, "field 'tvSign'", TextView.class);
        target.tvWatermark = Utils.findRequiredViewAsType(source, R.id.tvWatermark, "field 'tvWatermark'", TextView.class);
        target.imvWatermark = Utils.findRequiredViewAsType(source, R.id.img_watermark, "field 'imvWatermark'", ImageView.class);
        target.imvSignature = Utils.findRequiredViewAsType(source, R.id.img_signature, "field 'imvSignature'", ImageView.class);
        // The field name imvFilter differs from the ID img_filters, so searching for one name will
        // not find the other.
        target.imvFilter = Utils.findRequiredViewAsType(source, R.id.img_filters, "field 'imvFilter'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.llDrawSign, "field 'llDrawSign' and method 'onViewClicked'");
        target.llDrawSign = Utils.castView(view, R.id.llDrawSign, "field 'llDrawSign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.llTextSign, "field 'llTextSign' and method 'onViewClicked'");
        target.llTextSign = Utils.castView(view, R.id.llTextSign, "field 'llTextSign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.llStickerSign, "field 'llStickerSign' and method 'onViewClicked'");
        target.llStickerSign = Utils.castView(view, R.id.llStickerSign, "field 'llStickerSign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.llGallerySign, "field 'llGallerySign' and method 'onViewClicked'");
        target.llGallerySign = Utils.castView(view, R.id.llGallerySign, "field 'llGallerySign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.llCameraSign, "field 'llCameraSign' and method 'onViewClicked'");
        target.llCameraSign = Utils.castView(view, R.id.llCameraSign, "field 'llCameraSign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.llLibrarySign, "field 'llLibrarySign' and method 'onViewClicked'");
        target.llLibrarySign = Utils.castView(view, R.id.llLibrarySign, "field 'llLibrarySign'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // llSubMenuSign is bound as a CardView while llSubMenuWatermark is a LinearLayout; the
        // class passed must match the layout's element or the cast throws.
        target.llSubMenuSign = Utils.findRequiredViewAsType(source, R.id.llSubMenuSign, "field 'llSubMenuSign'", CardView.class);
        target.llSubMenuWatermark = Utils.findRequiredViewAsType(source, R.id.llSubMenuWatermark, "field 'llSubMenuWatermark'", LinearLayout.class);
        // The four SeekBars are only stored; no change listener is set on them here.
        target.sbSize = Utils.findRequiredViewAsType(source, R.id.sbSize, "field 'sbSize'", SeekBar.class);
        target.sbAngle = Utils.findRequiredViewAsType(source, R.id.sbAngle, "field 'sbAngle'", SeekBar.class);
        target.sbScale = Utils.findRequiredViewAsType(source, R.id.sbScale, "field 'sbScale'", SeekBar.class);
        // Bound from the ID sbOpacity but stored as sbOpacityWatermark, separate from
        // sbOpacityFilter, which is bound from its own ID further down.
        target.sbOpacityWatermark = Utils.findRequiredViewAsType(source, R.id.sbOpacity, "field 'sbOpacityWatermark'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.tvTile, "field 'tvTile' and method 'onViewClicked'");
        target.tvTile = Utils.castView(view, R.id.tvTile, "field 'tvTile'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCross, "field 'tvCross' and method 'onViewClicked'");
        target.tvCross = Utils.castView(view, R.id.tvCross, "field 'tvCross'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvPlus, "field 'tvPlus' and method 'onViewClicked'");
        target.tvPlus = Utils.castView(view, R.id.tvPlus, "field 'tvPlus'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvChangeWatermark, "field 'tvChangeWatermark' and method 'onViewClicked'");
        target.tvChangeWatermark = Utils.castView(view, R.id.tvChangeWatermark, "field 'tvChangeWatermark'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // maskDown, maskUp and btnCloseWatermark use findRequiredView with no type argument, so
        // their fields are typed as View and no cast can fail for them.
        target.maskDown = Utils.findRequiredView(source, R.id.maskDown, "field 'maskDown'");
        target.maskUp = Utils.findRequiredView(source, R.id.maskUp, "field 'maskUp'");
        // btnDownView and btnUpView are stored as ImageButtons with no listener attached here.
        target.btnDownView = Utils.findRequiredViewAsType(source, R.id.btnDownView, "field 'btnDownView'", ImageButton.class);
        target.btnUpView = Utils.findRequiredViewAsType(source, R.id.btnUpView, "field 'btnUpView'", ImageButton.class);
        target.llSubFilter = Utils.findRequiredViewAsType(source, R.id.llSubFilter, "field 'llSubFilter'", ConstraintLayout.class);
        target.sbOpacityFilter = Utils.findRequiredViewAsType(source, R.id.sbOpacityFilter, "field 'sbOpacityFilter'", SeekBar.class);
        // Only the RecyclerView itself is bound; no adapter or layout manager is attached here.
        target.reFilter = Utils.findRequiredViewAsType(source, R.id.reFilter, "field 'reFilter'", RecyclerView.class);
        target.tvFilter = Utils.findRequiredViewAsType(source, R.id.tvFilter, "field 'tvFilter'", TextView.class);
        target.btnCloseWatermark = Utils.findRequiredView(source, R.id.btnCloseWatermark, "field 'btnCloseWatermark'");

        target.layoutLoadingAd = Utils.findRequiredViewAsType(source, R.id.layout_frm_loading_ad, "field 'layoutLoadingAd'", RelativeLayout.class);
        // From here on six views get a listener only; the local view is reused and no field of the
        // activity is set for them.
        view = Utils.findRequiredView(source, R.id.txt_save, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_signature, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_wartermark, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_decoration, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_line, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_filters_options, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
