/*
 * Implemented by MainActivity, whose closeMenu closes every open drawer.
 */
package app.gdt.watermark.feature.main;

public interface DrawerCloseListener {
    void closeMenu();
}
