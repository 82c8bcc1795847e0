/*
 * Receives the loaded saved files and the path of a tapped file.
 */
package app.gdt.watermark.feature.saved;

import app.gdt.watermark.model.NamedStamp;

import java.util.ArrayList;

public interface SavedListener {
  void onFilesLoaded(ArrayList<NamedStamp> files);

  void onFileSelected(String filePath);
}
