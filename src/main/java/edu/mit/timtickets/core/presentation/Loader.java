/*
 * Builds and shows a non-cancelable progress dialog from the visitor_progress_bar layout,
 * optionally with a message, and returns it so the caller can dismiss it.
 */
package edu.mit.timtickets.core.presentation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import edu.mit.timtickets.core.R;

public class Loader {

    public Dialog show(Context context) {
        return show(context, null);
    }

    public Dialog show(Context context, CharSequence message) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because setContentView attaches it to the dialog.
        View layout = inflater.inflate(R.layout.visitor_progress_bar, null);

        TextView text = layout.findViewById(R.id.tv_busy);
        // A null message keeps the layout's default text and colour.
        if (message != null) {
            text.setText(message);
            text.setTextColor(Color.BLACK);
        }

        Dialog dialog = new Dialog(context, R.style.CustomProgressBarTheme);
        // Back presses and outside touches cannot close the dialog, so every caller must call
        // dismiss on the returned Dialog.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }
}
