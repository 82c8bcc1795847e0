/*
 * Connects IAPActivity's layout to its fields and click handling. The constructor looks up each
 * required view by id and assigns the three price texts and three owned-plan markers. It routes
 * clicks on the close button and the three plan rows to onViewClicked. Each lookup throws if the
 * view is missing or of another type, with the quoted text naming the field or method. Clicks pass
 * through DebouncingOnClickListener, which suppresses rapid repeat clicks.
 */
package app.gdt.watermark.feature.iap;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class IAPActivity_ViewBinding implements Unbinder {
  public IAPActivity_ViewBinding(IAPActivity target, View source) {
    target.txtPriceMonthly = Utils.findRequiredViewAsType(source, R.id.txt_price_monthly, "field 'txtPriceMonthly'", TextView.class);
    target.txtPriceAnnual = Utils.findRequiredViewAsType(source, R.id.txt_price_annual, "field 'txtPriceAnnual'", TextView.class);
    target.txtPriceLifeTime = Utils.findRequiredViewAsType(source, R.id.txt_price_life_time, "field 'txtPriceLifeTime'", TextView.class);
    target.imgMonthlyPlan = Utils.findRequiredViewAsType(source, R.id.img_monthly_plan, "field 'imgMonthlyPlan'", ImageView.class);
    target.imgAnnualPlan = Utils.findRequiredViewAsType(source, R.id.img_annual_plan, "field 'imgAnnualPlan'", ImageView.class);
    target.imgLifeTime = Utils.findRequiredViewAsType(source, R.id.img_life_time, "field 'imgLifeTime'", ImageView.class);
    // All four click targets share one handler, and onViewClicked tells them apart by view id.
    Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    Utils.findRequiredView(source, R.id.layout_monthly_plan, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    Utils.findRequiredView(source, R.id.layout_annual_plan, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    Utils.findRequiredView(source, R.id.layout_life_time, "method 'onViewClicked'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Leaves the fields and listeners in place; nothing is released on unbind.
   */
  @Override
  public void unbind() {
  }
}
