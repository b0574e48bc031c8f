/*
 * Drives the two-step sign-in screen and then sends a signed-in visitor to the right screen. One
 * button serves both steps. While isInPinCodeMode is false, a tap sends the typed mobile number to
 * createOtp. After that succeeds, the same input field is cleared and reused for the PIN, which
 * verifyOtp sends with the same Otp object. A successful verification, or a non-empty stored
 * access token found when the view is created, leads to fetchInviteAndProfile, which loads the
 * visitor, shares it through the activity's TimViewModel and navigates. Network calls run on
 * postBackground, and view changes made from background work are posted back through postUI.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.TokenRefreshListener;
import edu.mit.timtickets.core.application.VibratorService;
import edu.mit.timtickets.core.domain.CreateInvite;
import edu.mit.timtickets.core.domain.Otp;
import edu.mit.timtickets.core.domain.OtpResponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.presentation.ui.component.fontawesome.IconTextView;

/**
 * This shows the login screen to the user
 *
 */
public class LoginFragment extends FragmentBase implements TokenRefreshListener {
    private final static String TAG = "edu.mit.timtickets.core.presentation.LoginFragment";

    private IconTextView itvSend;
    private TextView tvSend;
    private View btnMainAction;
    private View actionContent;
    private View animationView;
    private View vwVisitorLoading;
    private TextView tvTitle, tvMobileHeader;
    private TextView txtOtp;

    /**
     * Chooses what the main button does: false sends the mobile number, true verifies the PIN. It
     * only becomes true after createOtp succeeds.
     */
    private boolean isInPinCodeMode = false;
    /**
     * Created by submitMobileNumber and reused by verifyOtp, so the PIN is sent together with the
     * contact number typed in the first step.
     */
    private Otp otp;

    public LoginFragment() {}


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        System.out.println("LOGIN FRAGMENT");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Hide the action bar on the login screen
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().hide();

        return inflater.inflate(R.layout.fragment_login_screen, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment with ApiService, so token refresh requests during the calls
        // below reach refreshCognitoToken.
        ApiService.setCognitoTokenRefreshListener(this);
        this.setBaseView(view);
        this.bindControls();
        // Runs after bindControls, because fetchInviteAndProfile hides and shows the views bound
        // there.
        this.checkAccessToken();
    }

    private void bindControls() {
        this.btnMainAction = this.baseView.findViewById(R.id.rl_otp_send_otp);
        this.actionContent = this.baseView.findViewById(R.id.rl_otp_content);
        this.animationView = this.baseView.findViewById(R.id.animation_view);
        
        this.tvTitle = this.baseView.findViewById(R.id.tv_otp_title);
        this.tvMobileHeader = this.baseView.findViewById(R.id.tv_otp_mobile_header);
        this.itvSend = this.baseView.findViewById(R.id.itv_otp_send_otp);
        this.tvSend = this.baseView.findViewById(R.id.tv_otp_send_otp);
        this.txtOtp = this.baseView.findViewById(R.id.txt_otp_input_mobile);

        this.vwVisitorLoading = this.baseView.findViewById(R.id.vwVisitorLoading);

        // Dispatches on the current mode, so the same view both requests and verifies the one-time
        // password.
        this.btnMainAction.setOnClickListener(v -> {
            if (!this.isInPinCodeMode) {
                this.submitMobileNumber();
            }
            else {
                this.verifyOtp();
            }
        });
    }

    private void checkAccessToken() {
        String accessToken = this.settings.getAccessToken();

        if ((accessToken != null) && !accessToken.isEmpty()) {
            // Posted to the background because fetchInviteAndProfile calls the visitor API
            // directly, without switching threads itself.
            this.postBackground.post(this::fetchInviteAndProfile);
        }
    }

    private void submitMobileNumber() {
        // A fresh Otp on each submission drops any PIN kept from an earlier attempt.
        this.otp = new Otp();
        this.otp.setContactNumber(this.txtOtp.getText().toString());

        this.setButtonToLoading();

        this.postBackground.post(() -> {
            Log.d(TAG, this.otp.toString());

           final OtpResponse response = this.apiService.getVisitorApi().createOtp(this.otp);

            // The result is handled on the UI thread because both branches change views. On
            // failure the button is re-enabled and the screen stays in number mode.
            this.postUI.post(() -> {
                if (response.getStatus() != ApiResponseStatus.SUCCESS) {
                    Log.e(TAG, "Mobile Number not registered");
                    FragmentBase.showErrorDialog(this.getContext(), "Mobile Number not registered");
                    setButtonToNormal();
                }
                else {
                    this.isInPinCodeMode = true;
                    setToPinMode();
                }
            });
        });
    }

    private void verifyOtp() {
        // Relies on submitMobileNumber having created otp first. The click handler only reaches
        // this method once pin mode is set, which happens after that.
        this.otp.setOtp(this.txtOtp.getText().toString());

        this.setButtonToLoading();

        this.postBackground.post(() -> {
            Log.d(TAG, this.otp.toString());

            final OtpResponse response = this.apiService.getVisitorApi().verifyOtp(this.otp);

            if (response.getStatus() != ApiResponseStatus.SUCCESS) {
                this.postUI.post(() -> {
                    Log.e(TAG, "Error with OTP: " + response.getHttpCode() + " " + response.getErrorMessage() + " " + response.getStatus().toString());
                    FragmentBase.showErrorDialog(this.getContext(), "OTP incorrect, please try again");

                    setButtonToNormal();
                });
            }
            else {
                // Stays on the background thread, which fetchInviteAndProfile needs for its
                // blocking API calls.
                this.fetchInviteAndProfile();
            }
        });
    }

    private void setButtonToLoading() {
        this.actionContent.setVisibility(View.INVISIBLE);
        this.animationView.setVisibility(View.VISIBLE);
        // Keeps a second tap from starting another request while one is running. setButtonToNormal
        // or setToPinMode makes the button clickable again.
        this.btnMainAction.setClickable(false);
    }

    private void setButtonToNormal() {
        this.actionContent.setVisibility(View.VISIBLE);
        this.animationView.setVisibility(View.INVISIBLE);
        this.btnMainAction.setClickable(true);
    }

    /**
     * Switches the same input and button to PIN entry and clears the field, so the mobile number
     * is not sent as the PIN.
     */
    private void setToPinMode() {
        this.txtOtp.setText("");
        this.tvTitle.setText(this.getString(R.string.otp_pin_mode_title));
        this.tvMobileHeader.setText(this.getString(R.string.otp_pin_mode_mobile_header));
        this.itvSend.setText(this.getString(R.string.ic_lock_open));
        this.tvSend.setText(this.getString(R.string.otp_pin_mode_send_otp));

        this.actionContent.setVisibility(View.VISIBLE);
        this.animationView.setVisibility(View.INVISIBLE);
        this.btnMainAction.setClickable(true);
    }

    /**
     * Undoes the hiding done at the start of fetchInviteAndProfile, and the loading state of the
     * button, so a visitor who cannot be loaded gets the login form back and can try again.
     */
    private void showScreen() {
        // Posted to the UI thread because it is called from fetchInviteAndProfile on the
        // background thread.
        this.postUI.post(() -> {
            setButtonToNormal();
            this.vwVisitorLoading.setVisibility(View.GONE);
            this.txtOtp.setVisibility(View.VISIBLE);
            this.tvMobileHeader.setVisibility(View.VISIBLE);
            this.tvTitle.setVisibility(View.VISIBLE);
            this.btnMainAction.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Must be called off the UI thread, since getVisitor and postNewInvite are called
     * synchronously. It first hides the form behind the loading view. showScreen restores the form
     * on failure.
     */
    private void fetchInviteAndProfile() {
        this.postUI.post(() -> {
            this.vwVisitorLoading.setVisibility(View.VISIBLE);
            this.txtOtp.setVisibility(View.GONE);
            this.tvMobileHeader.setVisibility(View.GONE);
            this.tvTitle.setVisibility(View.GONE);
            this.btnMainAction.setVisibility(View.GONE);
        });

        // An empty event id means no pending deeplink event, which sends the visitor down the
        // navigation branches below instead of creating an invite.
        final String deeplinkEventId = this.settings.getDeeplinkEvent();
        final VisitorResponse visitorResponse = this.apiService.getVisitorApi().getVisitor();

        if (visitorResponse.getStatus() != ApiResponseStatus.SUCCESS) {
            Log.e(TAG, visitorResponse.getHttpCode() + " " + visitorResponse.getErrorMessage());
            this.showScreen();
            return;
        }

        final Visitor visitor = visitorResponse.getVisitor();

        if (visitor == null) {
            this.showScreen();
            return;
        }

        Log.d(TAG, visitor.toString());

        // Stores the visitor in the activity-scoped view model, so other fragments of the same
        // activity can read it without fetching it again.
        new ViewModelProvider(this.requireActivity()).get(TimViewModel.class).setVisitor(visitor);

        final boolean requiresFirstName = visitor.getFirstName() == null || visitor.getFirstName().isEmpty();
        final boolean requiresLastName = visitor.getLastName() == null || visitor.getLastName().isEmpty();

        // An invite is only created when both names are present and an event id is pending.
        // Otherwise the visitor's state picks the destination.
        if (requiresFirstName || requiresLastName || deeplinkEventId.isEmpty()) {
            this.postUI.post(() -> {
                VibratorService.Vibrate(this.getContext(), 200);
                // With both names present, the checks run in order. For example,
                // acceptedAcknowledgement 0 goes to welcome whatever the attestation status is. An
                // acknowledged visitor with status "disqualify" goes to access denied. Any status
                // other than the two named goes to the ticket screen. A missing name always goes
                // to profile.
                if (!requiresFirstName && !requiresLastName) {
                    if (visitor.getAcceptedAcknowledgement() == 0) {
                        NavHostFragment.findNavController(this).navigate(R.id.welcome_fragment);
                    } else if (visitor.getAttestationStatus().equals("notCompleted")) {
                        NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
                    } else if (visitor.getAttestationStatus().equals("disqualify")) {
                        NavHostFragment.findNavController(this).navigate(R.id.access_denied_fragment);
                    } else {
                        NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
                    }
                }
                else NavHostFragment.findNavController(this).navigate(R.id.profile_fragment);

            });

            return;
        }

        CreateInvite invite = new CreateInvite();

        invite.setInviteType("EVENT");
        invite.setEventId(deeplinkEventId);

        // The invite is sent on the background thread. Its response is not checked, so navigation
        // to the ticket screen follows either way.
        this.postBackground.post(() -> {
            this.apiService.getVisitorApi().postNewInvite(invite);

            this.postUI.post(() -> {
                VibratorService.Vibrate(this.getContext(), 200);
                // Clears the pending event after the invite call, so a later login does not create
                // the same invite again.
                this.settings.setDeeplinkEvent(null);

                NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
            });
        });
    }

    @Override
    public boolean refreshCognitoToken() {
        this.settings.saveAccessToken(null);
        return false;
    }
}
