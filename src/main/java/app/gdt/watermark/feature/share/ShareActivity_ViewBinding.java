/*
 * Wires ShareActivity's layout into the activity: the constructor looks up views under a given
 * root, stores seven of them in the activity's fields, and gives nine clickable views a listener
 * that forwards to the activity's single onViewClicked method. Every lookup is a required one, so
 * the layout must contain each listed ID and the activity must declare each field and that method.
 * Only layout_artwork both fills a field and gets a listener; the other eight clickable views are
 * looked up just for their clicks. unbind has no body, so nothing set here is undone.
 */
package app.gdt.watermark.feature.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.gdt.addwatermark.R;

/**
 * Bind views to ShareActivity.
 * 
 */
public class ShareActivity_ViewBinding implements Unbinder {
    /**
     * source is the root searched for every ID; all binding happens in this constructor, so the
     * fields are usable once it returns, and a missing ID or wrong view type throws here, leaving
     * later fields unset.
     */
    public ShareActivity_ViewBinding(final ShareActivity target, View source) {
        target.imgGift = Utils.findRequiredViewAsType(source, R.id.img_gift, "field 'imgGift'", ImageView.class);
        // Looked up once as a plain View so the same object can be cast into the field on the next
        // line and then receive the listener; the description names both uses for ButterKnife's
        // error message if the ID is absent.
        View view = Utils.findRequiredView(source, R.id.layout_artwork, "field 'layoutArtwork' and method 'onViewClicked'");
        target.layoutArtwork = Utils.castView(view, R.id.layout_artwork, "field 'layoutArtwork'", RelativeLayout.class);
        // DebouncingOnClickListener drops a further click that arrives before the first has been
        // handled, so a quick double tap calls onViewClicked once; the clicked view is passed on
        // so the activity can branch on its ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.imgRate = Utils.findRequiredViewAsType(source, R.id.img_rate, "field 'imgRate'", ImageView.class);
        target.imgPreview = Utils.findRequiredViewAsType(source, R.id.img_preview, "field 'imgPreview'", ImageView.class);
        target.layoutAdsNative = Utils.findRequiredViewAsType(source, R.id.layout_ads_native, "field 'layoutAdsNative'", RelativeLayout.class);
        target.layoutAdCross = Utils.findRequiredViewAsType(source, R.id.layout_ad_cross, "field 'layoutAdCross'", RelativeLayout.class);
        target.nativeAdLayout = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'nativeAdLayout'", NativeAdLayout.class);
        // The local view is reused from here on for views bound only for their clicks; none of
        // them is stored on the activity.
        view = Utils.findRequiredView(source, R.id.layout_set_wallpaper, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_rate, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_preview, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_facebook, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_messenger, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_instagram, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_whatsapp, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_others, "method 'onViewClicked'");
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
