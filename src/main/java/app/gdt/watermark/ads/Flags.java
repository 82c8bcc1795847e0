/*
 * Keeps one global mutable int counter in a static field, starting at zero.
 */
package app.gdt.watermark.ads;

public class Flags {
    public static int counter = 0;

}
