/*
 * Displays the access-denied screen. When the view is created, it shows a loading dialog and
 * fetches the visitor texts from the API on the background handler. The "visitor.noaccess.info"
 * text is then placed in the denied label on the UI thread, and the dialog is dismissed. The
 * button opens the visitor attestation destination.
 */
package edu.mit.timtickets.core.presentation;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.Map;

public class AccessDeniedFragment extends FragmentBase {
    private static final String TAG = "ContentValues";

    private Dialog progressBar;
    private Loader loader;
    private Map<String, String> mapTexts = new HashMap<>();
    private Button btnRetakeAttestation;
    private TextView tvAccessDenied1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLifecycleActivity().setTitle("Tim Ticket");
        return inflater.inflate(R.layout.fragment_access_denied_screen, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);
        // bindVariables must run before loadData, because loadData uses the loader and loadTexts
        // writes to tvAccessDenied1.
        bindVariables(view);
        loadData();
    }

    private void bindVariables(View view) {
        loader = new Loader();
        tvAccessDenied1 = view.findViewById(R.id.tv_denied_text);

        btnRetakeAttestation = view.findViewById(R.id.btn_update_attestation);
        btnRetakeAttestation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                NavHostFragment.findNavController(AccessDeniedFragment.this).navigate(R.id.visitor_attestation);
            }
        });
    }

    private void loadData() {
        progressBar = loader.show(getContext(), "Loading data");
        // The API call runs off the UI thread; the dismissal is posted back afterwards whether the
        // fetch succeeded or failed.
        postBackground.post(() -> {
            loadTexts();
            postUI.post(() -> progressBar.dismiss());
        });
    }

    /**
     * Runs on the background handler and blocks until the response arrives; a failed status is
     * only logged, so the label keeps its layout text.
     */
    private void loadTexts() {
        TextResponse textResponse = apiService.getVisitorApi().getTexts(false);

        if (textResponse.getStatus() != ApiResponseStatus.SUCCESS) {
            Log.e(TAG, "Unable to get texts: " + textResponse.getErrorMessage() );
        } else {
            mapTexts = textResponse.getTextMap();
            Log.d(TAG, "Texts found: "+mapTexts.size());
            // View changes are posted to the UI thread; if the key is absent, the label is left as
            // it is.
            postUI.post(() -> {
                if (mapTexts.containsKey("visitor.noaccess.info")) {
                    tvAccessDenied1.setText(mapTexts.get("visitor.noaccess.info"));
                }
            });
        }
    }
}
