/*
 * An image button that reports a held press to a PressListener as a stream of onHold calls and
 * reports the end of the press with onRelease. Touch events set the shared pressed, pressTime and
 * firstTick state, and repeatTask reads it on the view's message queue every 10 ms while the press
 * lasts. setClickListener must be called before any touch arrives.
 */
package app.gdt.watermark.feature.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class ButtonLongPress extends AppCompatImageButton {

  boolean pressed = false;
  PressListener listener;
  public long pressTime = 0;
  boolean firstTick = true;

  Runnable repeatTask = new Runnable() {
    @Override public void run() {
      // The task stops rescheduling itself once pressed is false, which ends the loop after
      // ACTION_UP or ACTION_CANCEL.
      if(pressed) {
        // The first tick, about 10 ms after ACTION_DOWN, gives exactly one onHold, so a short tap
        // still counts once.
        if(firstTick){
          firstTick = false;
          listener.onHold();
        }

        // After 500 ms of holding, every 10 ms tick fires onHold, so a 1 s hold gives the first
        // call plus roughly 50 repeats.
        if(System.currentTimeMillis() - pressTime > 500) {
          listener.onHold();
        }

        postDelayed(this, 10);
      }
    }
  };

  public void startPressTimer(){
    postDelayed(repeatTask, 10);
  }

  @Override @SuppressLint("ClickableViewAccessibility") public boolean onTouchEvent(MotionEvent event) {
    // A cancelled gesture ends the hold as UP does, so the loop stops.
    switch (event.getAction()){
      case MotionEvent.ACTION_DOWN:
        pressed = true;
        pressTime = System.currentTimeMillis();
        startPressTimer();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Clearing these fields resets the state so the next ACTION_DOWN starts from a single
        // first tick again.
        pressed = false;
        listener.onRelease();
        pressTime = 0;
        firstTick = true;
        break;
    }

    return super.onTouchEvent(event);
  }

  public interface PressListener {
    void onHold();
    void onRelease();
  }

  public void setClickListener(PressListener listener){
    this.listener = listener;
  }

  public ButtonLongPress(Context context) {
    super(context);
  }

  public ButtonLongPress(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ButtonLongPress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
