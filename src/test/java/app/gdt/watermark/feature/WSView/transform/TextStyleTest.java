/*
 * Checks that TextStyle.copy carries the text and bold flag across, and that it gives the copy its
 * own letter-colour list: equal in content but a different list object.
 */
package app.gdt.watermark.feature.WSView.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TextStyleTest {

    @Test
    public void copyKeepsStyleAndOwnsLetterColours() {
        TextStyle src = TextStyle.createDefault();
        src.text = "Hi";
        src.bold = true;
        src.setColorList(new ArrayList<>(Arrays.asList(1, 2)));
        TextStyle out = TextStyle.copy(src);
        assertEquals("Hi", out.text);
        assertTrue(out.bold);
        assertEquals(src.getColorList(), out.getColorList());
        assertNotSame(src.getColorList(), out.getColorList());
        // Setting the source's first colour to 9 leaves the copy's first colour at 1, so the two
        // lists are not shared.
        src.getColorList().set(0, 9);
        assertEquals(1, (int) out.getColorList().get(0));
    }
}
