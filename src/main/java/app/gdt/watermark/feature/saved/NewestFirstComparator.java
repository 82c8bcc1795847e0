/*
 * Sorts stamps newest first by comparing o2's date to o1's, which reverses natural date order.
 */
package app.gdt.watermark.feature.saved;

import app.gdt.watermark.model.NamedStamp;

import java.util.Comparator;

public class NewestFirstComparator implements Comparator<NamedStamp> {
  @Override
  public int compare(NamedStamp o1, NamedStamp o2) {
    return o2.getDate().compareTo(o1.getDate());
  }
}
