/*
 * Shows the expired-visitor screen, with its two text views filled from server texts. After the
 * view is created, the texts are fetched with getTexts on the background thread. On success the
 * returned map replaces mapTexts, and the two views are set on the UI thread. A failed request is
 * only logged, leaving the layout's own text in place.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.Map;

public class SplashExpiredFragment extends FragmentBase {
    //region Variables

    private static final String TAG = "ContentValues";

    private TextView tvSheetExpired1 ;
    private TextView tvSheetExpired2 ;
    /**
     * Starts empty and is replaced by the server's map on a successful fetch. It is written on the
     * background thread and then read in the posted UI update.
     */
    private Map<String, String> mapTexts = new HashMap<String, String>();




    //endregion

    //region Override methods

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_expired_screen, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setBaseView(view);
        this.init();

        // Bound before loadTexts, because its posted UI update writes to these two views.
        tvSheetExpired1 = view.findViewById(R.id.tvSheetExpired1);
        tvSheetExpired2 = view.findViewById(R.id.tvSheetExpired2);

        this.loadTexts();

    }

    //endregion


    //region Methods

    private void loadTexts() {
        this.postBackground.post(() -> {
            final TextResponse textResponse = this.apiService.getVisitorApi().getTexts(false);

            if (textResponse.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, "Unable to get texts: " + textResponse.getErrorMessage());
            }
            else {
                mapTexts = textResponse.getTextMap();

                Log.d(TAG, "Texts found: " + mapTexts.size());

                // Post UI
                this.postUI.post(() -> {
                    // Each key is checked separately, so a missing title or info leaves that
                    // view's layout text unchanged while the other is still updated.
                    if(mapTexts.containsKey("visitor.expired.title")) {
                        tvSheetExpired1.setText(mapTexts.get("visitor.expired.title"));
                    }
                    if(mapTexts.containsKey("visitor.expired.info")) {
                        tvSheetExpired2.setText(mapTexts.get("visitor.expired.info"));
                    }
                });
            }
        });
    }

    //endregion

}
