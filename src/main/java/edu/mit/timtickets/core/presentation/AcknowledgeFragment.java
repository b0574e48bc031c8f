/*
 * Shows a waiver in a WebView and records the visitor's acceptance. On view creation one
 * background task loads the texts, the visitor profile and the waivers in turn, then dismisses the
 * loading dialog. Accepting sets the acknowledgement flag on the loaded Visitor and sends it back
 * to the server. On success the screen navigates to the ticket screen; on failure it stays with an
 * error toast. The visitor field links the two steps: loadProfile fills it and updateInvite needs
 * it.
 */
package edu.mit.timtickets.core.presentation;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.Waiver;
import edu.mit.timtickets.core.domain.WaiverResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcknowledgeFragment extends FragmentBase {

    private Dialog progressBar;

    private Loader loader;

    private WebView wvWaiver;
    private Button btnAccept;
    /**
     * Null until loadProfile succeeds; updateInvite refuses to submit without it.
     */
    private Visitor visitor;
    private Map<String, String> mapTexts = new HashMap<>();
    /**
     * Null until getWaivers succeeds; only the first entry is ever displayed.
     */
    private List<Waiver> waivers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLifecycleActivity().setTitle("Acknowledgement Form");
        return inflater.inflate(R.layout.fragment_acknowledge_screen_visitor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);

        loader = new Loader();
        wvWaiver = view.findViewById(R.id.wvWaiver);
        btnAccept = view.findViewById(R.id.btnAccept);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInvite();
            }
        });

        loadData();
    }

    private void updateInvite() {
        // Without a loaded profile there is nothing to update.
        if (visitor == null) {
            Toast.makeText(getContext(), "Error submitting acknowledgement", Toast.LENGTH_LONG).show();
            return;
        }
        // The loaded object is changed in place, so the flag stays 1 after a failed update and is
        // sent again on the next tap.
        visitor.setAcceptedAcknowledgement(1);
       this.progressBar = loader.show(this.getContext(), "Loading");

        // The network call runs on the background poster. Both outcomes dismiss the dialog on the
        // UI thread before the toast or the navigation.
        postBackground.post(() -> {
            VisitorResponse response = apiService.getVisitorApi().updateVisitor(visitor);
            if(response.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, "Unable to update invite: " + response.getHttpCode() + " " +
                        response.getErrorMessage());
                postUI.post(() -> {
                    progressBar.dismiss();
                    Toast.makeText(getContext(), "Error submitting acknowledgement", Toast.LENGTH_LONG).show();
                });
                return;
            }
            Log.d(TAG, "Update invite successful");
            postUI.post(() -> {
                progressBar.dismiss();
                // Navigation happens only after a successful update; on failure the user stays
                // here and can tap accept again.
                NavHostFragment.findNavController(this)
                        .navigate(R.id.ticket_fragment);
            });
        });
    }

    private void loadData() {
        this.progressBar = loader.show(this.getContext(), "Loading data");

        // The three loads run one after another in a single task. The dialog is dismissed after
        // all of them return, even if some failed.
        postBackground.post(() -> {
            loadTexts();
            loadProfile();
            loadWaiver();
            postUI.post(() -> {
                progressBar.dismiss();
            });
        });
    }

    /**
     * On failure visitor stays as it was (null on first load), so a later accept shows the error
     * toast.
     */
    private void loadProfile() {
        VisitorResponse response = apiService.getVisitorApi().getVisitor();
        if(response.getStatus() != ApiResponseStatus.SUCCESS){
            Log.e(TAG, "Unable to get invite: " + response.getErrorMessage());
            return;
        }

        visitor = response.getVisitor();
    }

    private void loadTexts() {
        TextResponse texts = apiService.getVisitorApi().getTexts(false);
        if(texts.getStatus() != ApiResponseStatus.SUCCESS){
            Log.e(TAG, "Unable to get texts: " + texts.getErrorMessage());
            return;
        }
        mapTexts = texts.getTextMap();
        Log.d(TAG, "Texts found: " + mapTexts.size());
        postUI.post(() -> {
            // The button label is replaced only when the key is present; otherwise the layout text
            // stays.
            if(mapTexts.containsKey("visitor.acknowledgement.action")){
                btnAccept.setText(mapTexts.get("visitor.acknowledgement.action"));
            }
        });
    }

    private void loadWaiver() {
        WaiverResponse response = apiService.getVisitorApi().getWaivers();
        if(response.getStatus() != ApiResponseStatus.SUCCESS) {
            Log.e(TAG, response.getHttpCode() + " " + response.getErrorMessage());
        } else {
            waivers = response.getWaivers();
        }
        // The update is posted even after a failure. With no waivers the WebView keeps its current
        // content.
        postUI.post(() -> {
            if (waivers == null || waivers.isEmpty()) {
                return;
            }
            // loadData with "base64" stops characters such as '#' or '%' in the HTML from being
            // read as URL syntax. getBytes uses the platform default charset, and NO_PADDING
            // leaves out the trailing '='.
            String encodedText = Base64.encodeToString(waivers.get(0).getText().getBytes(), Base64.NO_PADDING);
            wvWaiver.loadData(encodedText, "text/html", "base64");
        });
    }

}
