/*
 * Binds the required img_menu view into imgMenu, so a menu layout without that id fails at bind
 * time.
 */
package app.gdt.watermark.feature.main.menu;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gdt.addwatermark.R;

public class SlideMenuFragment_ViewBinding implements Unbinder {

  public SlideMenuFragment_ViewBinding(SlideMenuFragment target, View source) {
    target.imgMenu = Utils.findRequiredViewAsType(source, R.id.img_menu, "field 'imgMenu'", ImageView.class);
  }

  public void unbind() {
  }
}
