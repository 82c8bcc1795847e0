/*
 * A plain holder that pairs a layer view with its list label and thumbnail.
 */
package app.gdt.watermark.feature.create.reorder;

import android.graphics.Bitmap;

import app.gdt.watermark.feature.WSView.HandleView;

public class LayerItem {
  public String label;
  public Bitmap thumbnail;
  public HandleView layer;
}
