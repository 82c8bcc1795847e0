/*
 * A callback receives a tapped tile's string: a group label or an asset path.
 */
package app.gdt.watermark.background.ui;

public interface ItemSelectListener {
    void onItemSelected(String subGroupName);
}
