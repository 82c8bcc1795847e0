/*
 * Holds a fixed array of 21 background group names as a constant on an interface. The array
 * reference is final, but its elements can still be reassigned.
 */
package app.gdt.watermark.background.model;

public interface BackgroundNames{
    String[] names = new String[]{
            "Geometric", "Abstract", "Menu", "Glasses", "Mix"
            , "Typography", "Art", "Tiger", "Architecture"
            , "Animal", "Scorpion", "Alphanumerics", "Colourful"
            , "Fashion", "Bussiness", "Creative", "Education"
            , "Cars", "Shapes", "Makeup", "Health"
    };
}
