/*
 * Checks that each serif widget variant ends up in the SerifTextView.FONT family with the expected
 * style. The style may come from the textStyle XML attribute or from a setTypeface call in code,
 * or be absent.
 */
package com.quavaren.view.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class SerifViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static AttributeSet textStyle(String style) {
        // Builds an AttributeSet holding only textStyle, as inflation from XML would.
        // "bold|italic" combines both flags.
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, style).build();
    }

    private static void assertFont(TextView view, int style) {
        // The Robolectric shadow records the family the Typeface was created from, which is
        // compared with the widgets' constant.
        ShadowTypeface.FontDesc font = shadowOf(view.getTypeface()).getFontDescription();
        assertEquals(SerifTextView.FONT, font.getFamilyName());
        // getStyle gives one of NORMAL, BOLD, ITALIC or BOLD_ITALIC.
        assertEquals(style, view.getTypeface().getStyle());
    }

    @Test
    public void textViewTakesTheBoldStyleFromItsAttribute() {
        assertFont(new SerifTextView(context, textStyle("bold")), Typeface.BOLD);
    }

    @Test
    public void buttonKeepsTheFontForAStyleSetInCode() {
        SerifButton button = new SerifButton(context);
        // The face passed in is Typeface.DEFAULT, yet the family must still be the serif one, so
        // the view replaces the face it is given and keeps only the style.
        button.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        assertFont(button, Typeface.ITALIC);
    }

    @Test
    public void editTextIsRegularWithoutAStyle() {
        assertFont(new SerifEditText(context), Typeface.NORMAL);
    }

    @Test
    public void textInputEditTextTakesBoldItalicFromItsAttribute() {
        assertFont(new SerifTextInputEditText(context, textStyle("bold|italic")), Typeface.BOLD_ITALIC);
    }

    @Test
    public void toggleButtonKeepsTheFontForABoldStyleSetInCode() {
        SerifToggleButton toggle = new SerifToggleButton(context);
        // A null face with BOLD must also resolve to the serif family in bold.
        toggle.setTypeface(null, Typeface.BOLD);
        assertFont(toggle, Typeface.BOLD);
    }
}
