/*
 * Checks how UILabel reads ampersand markers in a label: the marked character's key code, and its
 * position in the text shown once the markers are removed.
 */
package com.dorvodor.i18n;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class UILabelTest {

    @Test
    public void theFirstMarkedCharacterIsTheMnemonic() {
        UILabel l = new UILabel("Sa&ve &As");
        assertEquals("Save As", l.getLabelWithoutMnemonic());
        assertEquals(KeyEvent.VK_V, l.getMnemonic());
        // In "Save As" the marked v is at index 2; the later marker before A is dropped from the
        // text but not used.
        assertEquals(2, l.getMnemonicPosition());
    }

    @Test
    public void escapedAmpersandsAreNoMnemonic() {
        UILabel l = new UILabel("Fish && Chips &amp; more");
        assertEquals("Fish & Chips &amp; more", l.getLabelWithoutMnemonic());
        assertEquals(-1, l.getMnemonic());
        assertEquals(-1, l.getMnemonicPosition());
    }

    @Test
    public void aCharacterWithoutKeyGivesNoKeyCode() {
        UILabel l = new UILabel("&%");
        assertEquals(-1, l.getMnemonic());
        // Position 0 is still reported even though '%' gives no key code.
        assertEquals(0, l.getMnemonicPosition());
    }
}
