/*
 * Builds a GridCardView on a plain Robolectric activity, once with title, progress and background
 * colour attributes and once with none, then reads back the inner title, progress bar and card.
 * Without attributes the card falls back to the holo blue light colour and a progress of zero.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import edu.mit.hui.R;
import edu.mit.hui.gridCard.GridCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The GridCardView control takes its title, progress and colour from its XML attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class GridCardViewTest {

    @Test
    public void attributesSetTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is applied before the card is built, since its styles resolve against the
        // activity theme.
        activity.setTheme(R.style.AppTheme);
        // Attribute values are given as strings, as they would be written in XML.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Visits")
                .addAttribute(R.attr.progress, "40")
                .addAttribute(R.attr.backgroundColor, "#FF388E3C")
                .build();
        GridCardView card = new GridCardView(activity, attributes);
        assertEquals("Visits", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(40, ((ProgressBar) card.findViewById(R.id.pbProgress)).getProgress());
        assertEquals(Color.parseColor("#FF388E3C"),
                ((MaterialCardView) card.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor());

        GridCardView plain = new GridCardView(activity, Robolectric.buildAttributeSet().build());
        assertEquals(activity.getColor(android.R.color.holo_blue_light),
                ((MaterialCardView) plain.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(0, ((ProgressBar) plain.findViewById(R.id.pbProgress)).getProgress());
    }
}
