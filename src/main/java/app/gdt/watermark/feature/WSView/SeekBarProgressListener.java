/*
 * Adapts SeekBar.OnSeekBarChangeListener so subclasses implement only onProgressUpdate; the
 * tracking callbacks do nothing, and progress changes arrive without the SeekBar argument.
 */
package app.gdt.watermark.feature.WSView;

import android.widget.SeekBar;

public abstract class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onProgressUpdate(progress, fromUser);
    }

    public abstract void onProgressUpdate(int progress, boolean fromUser);
}
