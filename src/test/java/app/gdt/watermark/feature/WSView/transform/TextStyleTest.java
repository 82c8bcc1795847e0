package app.gdt.watermark.feature.WSView.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import app.gdt.watermark.feature.signature.palette.PaletteModel;
import app.gdt.watermark.feature.signature.v.GradientItem;

public class TextStyleTest {

    @Test
    public void copyKeepsStyleAndOwnsLetterColours() {
        TextStyle src = TextStyle.createDefault();
        src.text = "Hi";
        src.bold = true;
        src.shadowColorPosition = 4;
        src.setColorList(new ArrayList<>(Arrays.asList(1, 2)));
        TextStyle out = TextStyle.copy(src);
        assertEquals("Hi", out.text);
        assertTrue(out.bold);
        assertEquals(4, out.shadowColorPosition);
        assertEquals(src.getColorList(), out.getColorList());
        assertNotSame(src.getColorList(), out.getColorList());
        src.getColorList().set(0, 9);
        assertEquals(1, (int) out.getColorList().get(0));
    }

    @Test
    public void togglesFlipFlagsAndCase() {
        TextStyle style = TextStyle.createDefault();
        style.text = "Ab";
        style.toggleCase();
        assertEquals("AB", style.text);
        assertFalse(style.caps);
        style.toggleCase();
        assertEquals("ab", style.text);
        style.toggleBold();
        style.toggleItalic();
        style.toggleUnderline();
        assertTrue(style.bold && style.italic && style.underline);
    }

    @Test
    public void clearingAFillLeavesWhiteText() {
        TextStyle style = TextStyle.createDefault();
        style.setPalette(new PaletteModel(Arrays.asList(1, 2)));
        style.setPalette(null);
        assertEquals(-1, style.getFillColor());
        style.setFillGradient(new GradientItem(1, 2));
        style.setFillGradient(null);
        assertEquals(-1, style.getFillColor());
        style.setColorList(Arrays.asList(1, 2));
        style.setColorList(null);
        assertEquals(-1, style.getFillColor());
        assertNull(style.getPalette());
    }
}
