/*
 * One day's section of the saved gallery: its date label and its stamps.
 */
package app.gdt.watermark.feature.saved;

import app.gdt.watermark.model.NamedStamp;

import java.util.List;

public class SavedDateGroup {
  public List<NamedStamp> photos;
  public String date;
}
