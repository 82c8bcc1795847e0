/*
 * Connects MainActivity to its inflated layout. The constructor assigns the five package-visible
 * view fields and gives four option layouts a debouncing click listener, each forwarding to
 * onViewClicked, which switches on the clicked id. The findRequired helpers throw if an id is
 * missing or its view has another type, so the layout and these ids must stay in step. unbind does
 * nothing, so fields and listeners remain set for the activity's lifetime.
 */
package app.gdt.watermark.feature.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.gdt.addwatermark.R;

public class MainActivity_ViewBinding implements Unbinder {

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        mainActivity.imgMainBg = Utils.findRequiredViewAsType(view, R.id.img_main_bg, "field 'imgMainBg'", ImageView.class);
        mainActivity.layoutAdsNative = Utils.findRequiredViewAsType(view, R.id.layout_ads_native, "field 'layoutAdsNative'", RelativeLayout.class);
        mainActivity.layoutAdCross = Utils.findRequiredViewAsType(view, R.id.layout_ad_cross, "field 'layoutAdCross'", RelativeLayout.class);
        mainActivity.layoutLoadingAd = Utils.findRequiredViewAsType(view, R.id.layout_frm_loading_ad, "field 'layoutLoadingAd'", RelativeLayout.class);
        mainActivity.nativeAdLayout = Utils.findRequiredViewAsType(view, R.id.native_ad_container, "field 'nativeAdLayout'", NativeAdLayout.class);
        // DebouncingOnClickListener collapses rapid repeat taps into a single doClick call, so a
        // double tap does not start a screen twice.
        Utils.findRequiredView(view, R.id.layout_cteate_watermark, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                mainActivity.onViewClicked(view);
            }
        });
        Utils.findRequiredView(view, R.id.layout_create_signature, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                mainActivity.onViewClicked(view);
            }
        });
        Utils.findRequiredView(view, R.id.layout_your_creation, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                mainActivity.onViewClicked(view);
            }
        });
        Utils.findRequiredView(view, R.id.layout_feedback, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                mainActivity.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
