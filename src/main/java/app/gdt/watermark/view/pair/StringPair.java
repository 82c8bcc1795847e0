/*
 * Holds two strings fixed at construction; there are no setters, so a pair never changes
 * afterwards.
 */
package app.gdt.watermark.view.pair;

public class StringPair {

    private String first, second;
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }

}
