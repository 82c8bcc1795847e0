package app.gdt.watermark.feature.WSView.seekbar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPointSeekBarTest {

    @Test
    public void touchReportsTheValueAroundZero() {
        StartPointSeekBar bar = new StartPointSeekBar(RuntimeEnvironment.getApplication());
        bar.setRange(-20, 20);
        bar.layout(0, 0, 440, 40); // thumb radius 10: the track runs from x 10 to x 430
        long[] reported = new long[1];
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override public void onStartTrackingTouch(StartPointSeekBar b) {}
            @Override public void onProgressChanged(StartPointSeekBar b, long value) { reported[0] = value; }
            @Override public void onStopTrackingTouch(StartPointSeekBar b) {}
        });
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 220, 20, 0));
        assertEquals(0, reported[0]);
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 115, 20, 0));
        assertEquals(-10, reported[0]);
        assertEquals(-10, bar.getProgress());
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, 20, 0));
        assertEquals(20, reported[0]);

        bar.setProgress(7);
        assertEquals(7, bar.getProgress());
        bar.setProgress(99);
        assertEquals(20, bar.getProgress());
    }
}
