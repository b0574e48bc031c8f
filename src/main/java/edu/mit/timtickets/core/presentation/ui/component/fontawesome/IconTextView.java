/*
 * Shows centred text in one of five icon font styles loaded from the app's assets. The style comes
 * from the iconType XML attribute, or is regular when the view is built in code. Each constructor
 * sets the style before createView, because createView reads it through getTypeface.
 */
package edu.mit.timtickets.core.presentation.ui.component.fontawesome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import edu.mit.timtickets.core.R;

public class IconTextView extends TextView {
    private Context context;
    private FontAwesomeStyle style;

    private static final String ROOT = "fonts/";

    public IconTextView(Context context) {
        super(context);
        this.context = context;
        this.style = FontAwesomeStyle.regular;
        createView();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // The index is 0 (regular) when the attribute is absent.
        final int iconType = array.getInt(R.styleable.IconTextView_iconType, 0);
        // The value is read before recycle, since the array must not be used afterwards.
        array.recycle();
        this.style = FontAwesomeStyle.valueOfIndex(iconType);
        createView();
    }

    @Override
    public Typeface getTypeface() {
        // Builds the asset path from the style label; for example, solid gives fonts/Font Awesome
        // 5 Pro-Solid-900.otf.
        String font = ROOT + this.style.label + ".otf";
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    private void createView() {
        this.setGravity(Gravity.CENTER);
        this.setTypeface(getTypeface());
    }

    enum FontAwesomeStyle {
        regular("Font Awesome 5 Pro-Regular-400"),
        brands("Font Awesome 5 Brands-Regular-400"),
        duotone("Font Awesome 5 Duotone-Solid-900"),
        light("Font Awesome 5 Pro-Light-300"),
        solid("Font Awesome 5 Pro-Solid-900");

        public final String label;

        FontAwesomeStyle(String label) {
            this.label = label;
        }

        public static FontAwesomeStyle valueOfLabel(String label) {
            for (FontAwesomeStyle e : values()) {
                if (e.label.equals(label)) {
                    return e;
                }
            }
            // Returns null when no label matches exactly.
            return null;
        }

        /**
         * Maps the attribute's integer to a style; any index outside 1 to 4, including negatives,
         * falls back to regular.
         */
        public static FontAwesomeStyle valueOfIndex(int index) {
            switch (index) {
                case 0:
                default:
                    return FontAwesomeStyle.regular;
                case 1:
                    return FontAwesomeStyle.brands;
                case 2:
                    return FontAwesomeStyle.duotone;
                case 3:
                    return FontAwesomeStyle.light;
                case 4:
                    return FontAwesomeStyle.solid;
            }
        }
    }
}
