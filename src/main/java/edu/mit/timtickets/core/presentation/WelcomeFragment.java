/*
 * Shows the visitor welcome steps with the action bar visible. Once the view exists it binds the
 * headings, step items and action button, shows a loading dialog, and fetches display texts on a
 * background thread. On the UI thread, each known key found in the returned map replaces the text
 * of its view, and missing keys leave the layout text. The action button always moves on to the
 * acknowledgement screen, whether or not the texts loaded.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.Map;

public class WelcomeFragment extends FragmentBase {

    private Button btnGoForIt;
    private TextView tvWelcomeHeading1;
    private TextView tvWelcomeHeading2;
    private TextView tvWelcomeItem1;
    private TextView tvWelcomeItem2;
    private TextView tvWelcomeItem3;
    private Dialog progressBar;
    private Loader loader;
    private Map<String, String> mapTexts = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getLifecycleActivity()).getSupportActionBar().show();
        getLifecycleActivity().setTitle("Welcome");
        return inflater.inflate(R.layout.fragment_welcome_screen_visitor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);
        // Created before loadData, which uses it to show the dialog.
        loader = new Loader();

        tvWelcomeHeading1 = view.findViewById(R.id.tvWelcomeHeading1);
        tvWelcomeHeading2 = view.findViewById(R.id.tvWelcomeHeading2);
        tvWelcomeItem1 = view.findViewById(R.id.tvWelcomeItem1);
        tvWelcomeItem2 = view.findViewById(R.id.tvWelcomeItem2);
        tvWelcomeItem3 = view.findViewById(R.id.tvWelcomeItem3);
        btnGoForIt = view.findViewById(R.id.btnGoForIt);
        btnGoForIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNavigation();
            }
        });

        loadData();
    }

    private void loadData() {
        // The dismissal is posted from the background task once loadTexts returns, whether it
        // succeeded or failed.
        this.progressBar = loader.show(getContext(), "Loading data");

        postBackground.post(() -> {
            loadTexts();
            postUI.post(() -> {
                progressBar.dismiss();
            });
        });
    }

    private void loadTexts() {
        // A failed request only logs, so every view keeps its layout text and the button still
        // works.
        TextResponse texts = apiService.getVisitorApi().getTexts(false);
        if (texts.getStatus() != ApiResponseStatus.SUCCESS) {
            Log.e("ContentValues", "Unable to get texts: " + texts.getErrorMessage());
        } else {
            // Replaces the field with the server map, which the posted UI task reads.
            mapTexts = texts.getTextMap();
            Log.d("ContentValues", "Texts found: " + mapTexts.size());

            postUI.post(() -> {
                // Each key is checked before use, so a partial map updates only the views it
                // names. For example, a map holding only visitor.steps.action changes just the
                // button label.
                if (mapTexts.containsKey("visitor.steps.title")) {
                    tvWelcomeHeading1.setText(mapTexts.get("visitor.steps.title"));
                }
                if (mapTexts.containsKey("visitor.steps.info")) {
                    tvWelcomeHeading2.setText(mapTexts.get("visitor.steps.info"));
                }
                if (mapTexts.containsKey("visitor.steps.acknowledgement")) {
                    tvWelcomeItem1.setText(mapTexts.get("visitor.steps.acknowledgement"));
                }
                if (mapTexts.containsKey("visitor.steps.attestation")) {
                    tvWelcomeItem2.setText(mapTexts.get("visitor.steps.attestation"));
                }
                if (mapTexts.containsKey("visitor.steps.qrcode")) {
                    tvWelcomeItem3.setText(mapTexts.get("visitor.steps.qrcode"));
                }

                if (mapTexts.containsKey("visitor.steps.action")) {
                    btnGoForIt.setText(mapTexts.get("visitor.steps.action"));
                }
            });
        }
    }

    private void handleNavigation() {
        // Moves on without checking acknowledgement state or whether the texts loaded.
        NavHostFragment.findNavController(WelcomeFragment.this).navigate(R.id.acknowledge_fragment);
    }
}
