/*
 * A compound card widget: the constructor inflates a layout into itself, finds the image, title,
 * progress bar and card children, reads its custom XML attributes, then applies title and progress
 * through the same public setters callers use later.
 */
package edu.mit.hui.gridCard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import edu.mit.hui.R;

public class GridCardView extends LinearLayout {

    private ImageView _ivImage;
    private TextView _tvTitle;
    private ProgressBar _pbProgress;
    private MaterialCardView _card;

    public GridCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching with true makes this LinearLayout the parent, so the lookups below search the
        // tree inflated inside this view.
        View view = layoutInflater.inflate(R.layout.grid_card_view, this, true);

        _ivImage = view.findViewById(R.id.ivImage);
        _pbProgress  = view.findViewById(R.id.pbProgress);
        _tvTitle = view.findViewById(R.id.tvTitle);
        _card = view.findViewById(R.id.card);

        // Default style attribute and resource are both 0, so only values given on the XML tag are
        // read.
        TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.GridCardView,
                0,
                0);
        int progress;
        String title;
        int backgroundColor;
        title = typedArray.getString(R.styleable.GridCardView_titleText);
        progress = typedArray.getColor(R.styleable.GridCardView_progress, 0);
        // Without a backgroundColor attribute the card falls back to the platform light holo blue.
        backgroundColor = typedArray.getColor(R.styleable.GridCardView_backgroundColor,context.getResources().getColor(android.R.color.holo_blue_light));
        typedArray.recycle();

        _card.setCardBackgroundColor(backgroundColor);

        // A missing titleText attribute yields null here, which goes straight to the TextView.
        setTitle(title);
        setProgress(progress);
    }

    /**
     * Set the progress of the progress bar
     */
    public void setProgress(int progress) {
        _pbProgress.setProgress(progress);
    }

    /**
     * Set text of the card view
     */
    public void setTitle(String title) {
        _tvTitle.setText(title);
    }
}
