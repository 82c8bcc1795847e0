/*
 * A NestedScrollView whose touch scrolling can be switched off at runtime through setCanScroll,
 * while its other behaviour stays that of the base class.
 */
package app.gdt.watermark.feature.WSView.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class TPScrollView extends NestedScrollView {

  private boolean canScroll = true;

  public TPScrollView(Context context) {
    super(context);

  }

  public TPScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TPScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // canScroll starts true; when it is false the event is reported as unhandled and never reaches
    // the base class, so a touch drag does not scroll.
    if (!canScroll) return false;
    return super.onTouchEvent(ev);
  }

  public void setCanScroll(boolean canScroll) {
    this.canScroll = canScroll;
  }
}
