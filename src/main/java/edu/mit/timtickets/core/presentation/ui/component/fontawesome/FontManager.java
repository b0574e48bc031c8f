/*
 * Loads a Typeface from the app's bundled assets by path, and names one icon font path.
 */
package edu.mit.timtickets.core.presentation.ui.component.fontawesome;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static final String ROOT = "fonts/";

    public static final String FONTAWESOME = ROOT + "Font Awesome 5 Pro-Regular-400.otf";

    /**
     * Creates a new Typeface on every call; nothing is cached.
     */
    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
