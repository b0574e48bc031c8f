/*
 * Provides a start screen for test registrations. A button click requests a test token for the
 * entered identifier on a background thread, then fetches texts, and on success hands over to the
 * splash screen. A failure at either step shows a toast and restores the input controls. If the
 * launching intent carries a non-empty token extra, that token is set on the visitor API and the
 * screen goes straight to the splash screen without user input.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.AppContext;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

public class TestStartFragment extends FragmentBase implements View.OnClickListener {

    private static final String TAG = "TestStartFragment";

    private EditText edtMitId;
    private Button btnStart;
    private TextView tvMitId;
    private TextView tvBusy;
    private View vAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test_start, container, false);
        setBaseView(v);
        this.edtMitId = v.findViewById(R.id.edtMitId);
        // Prefilled with a fixed identifier that the user can overwrite before tapping start.
        edtMitId.setText("241d7955-2cc7-48c8-ae66-3b1b063dccf3");
        edtMitId.requestFocus();

        this.btnStart = v.findViewById(R.id.btnStart);
        this.btnStart.setOnClickListener(this);
        this.tvMitId = v.findViewById(R.id.tvMitID);
        this.tvBusy = v.findViewById(R.id.tvBusy);
        this.vAnim = v.findViewById(R.id.animationView);
        // Starts in the idle state: input and button shown, busy text and animation hidden.
        toggleLoading(false);

        String token = getLifecycleActivity().getIntent().getStringExtra("token");
        // A null or empty extra leaves the screen idle, waiting for a click.
        if (token != null && !token.isEmpty()) {
            toggleLoading(true);
            apiService.getVisitorApi().setToken(token);
            postBackground.post(() -> {
                getStatus();
            });
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the start button registers this fragment as its listener, so every click starts the
        // test-token request.
        getTestToken();
    }

    /**
     * Uses INVISIBLE rather than GONE, so each view keeps its space and the layout does not shift
     * when the input group and busy group swap.
     */
    private void toggleLoading(boolean loading)
    {
        this.btnStart.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        this.tvMitId.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        this.edtMitId.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

        this.tvBusy.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        this.vAnim.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void getTestToken() {
        toggleLoading(true);
        tvBusy.setText(this.getString(R.string.busy_test_token));

        postBackground.post(() -> {
            // The identifier is trimmed, so surrounding spaces typed into the field are not sent.
            if (apiService.getVisitorApi().getTestToken(edtMitId.getText().toString().trim()).getStatus()
                    != ApiResponseStatus.SUCCESS) {
                postUI.post(() -> {
                    Toast.makeText(AppContext.getInstance().getContext(), "MIT ID not valid for a test registration", Toast.LENGTH_LONG).show();
                    // Restoring the controls lets the user correct the identifier and tap again.
                    toggleLoading(false);
                });
                return;
            }
            // Runs only after a successful token request; only the response status is used here,
            // not its content.
            TextResponse text = apiService.getVisitorApi().getTexts(true);
            if (text.getStatus() != ApiResponseStatus.SUCCESS) {
                postUI.post(() -> {
                    Toast.makeText(AppContext.getInstance().getContext(), "Unable to get texts", Toast.LENGTH_LONG).show();
                    toggleLoading(false);
                });
                return;
            }

            postUI.post(() -> {
                tvBusy.setText(this.getString(R.string.busy_status));
            });
            // Called on the background thread, but getStatus only posts the navigation to the UI
            // handler.
            getStatus();
        });
    }

    private void getStatus() {
        // Hands control to the splash screen, which picks the real destination.
        postUI.post(() -> {
            NavHostFragment.findNavController(TestStartFragment.this).navigate(R.id.SplashScreen);
        });
    }
}
