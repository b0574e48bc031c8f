/*
 * Decides the first screen after launch from a stored deep-link token. With no token it routes to
 * the login screen. With a token, it saves it as the access token and then works on a background
 * thread: it fetches the visitor and their invites, and shares the visitor through the
 * activity-scoped view model. It then routes on the UI thread by profile, acknowledgement and
 * attestation state. It also registers itself with the API service as the token-refresh listener,
 * and answers each refresh request by clearing the stored access token.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.TokenRefreshListener;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.InviteResponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.List;

/**
 * Loads the token and decides where to redirect the user
 */
public class SplashFragment extends FragmentBase implements TokenRefreshListener {

    private static String TAG = "edu.mit.timtickets.core.presentation.SplashFragment";

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getLifecycleActivity()).getSupportActionBar().hide();
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);
        // Registered before loadData starts any request, so the listener is already in place when
        // the invite flow makes its API calls.
        ApiService.setCognitoTokenRefreshListener(this);
        loadData();
    }

    private void loadData() {
        String token = settings.getDeeplinkToken();

        // A non-empty token is copied into the access-token setting before the invite flow starts.
        if (!token.isEmpty()) {
            settings.saveAccessToken(token);
            followInviteFlow(token);

        } else {
            Log.d(TAG, "Token is empty");
            postUI.post(() -> {
                NavHostFragment.findNavController(this).navigate(R.id.LoginScreen);
            });
        }
    }

    private void followInviteFlow(final String token) {
        postBackground.post(() -> {
            VisitorResponse visitorResponse = apiService.getVisitorApi().getVisitor();
            // A failed visitor lookup only logs and returns, so no navigation happens and the
            // fragment stays on the splash screen.
            if (visitorResponse.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, visitorResponse.getHttpCode() + " " + visitorResponse.getErrorMessage());
                return;
            }
            Visitor visitor = visitorResponse.getVisitor();
            // Scoped to the activity, so the ticket screen and its adapter, which obtain the model
            // the same way, read this visitor.
            TimViewModel timViewModel = new ViewModelProvider(requireActivity()).get(TimViewModel.class);
            timViewModel.setVisitor(visitor);

            // Stays null when the invite request fails, and the check below treats that the same
            // as a missing visitor.
            List<Invite> invites = null;
            InviteResponse inviteResponse = apiService.getVisitorApi().getVisitorInvites(true);
            if (inviteResponse.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, inviteResponse.getHttpCode() + " " + inviteResponse.getErrorMessage());
            } else {
                invites = inviteResponse.getInvites();
            }

            // A null visitor, even from a successful response, or a failed invite request sends
            // the user to the login fragment instead of any ticket screen.
            if (visitor == null || invites == null) {
                postUI.post(() -> {
                    NavHostFragment.findNavController(this).navigate(R.id.login_fragment);
                });
                return;
            }

            // A first or last name that is null or empty counts as no profile. For example, a set
            // first name with an empty last name still routes to the profile screen.
            boolean hasNoProfile = visitor.getFirstName() == null || visitor.getFirstName().isEmpty() ||
                    visitor.getLastName() == null || visitor.getLastName().isEmpty();

            Log.d(TAG, visitor.toString());

            // Checks run in a fixed order and the first match wins: profile, then an
            // acknowledgement value of 0, then attestation status. Both notCompleted and any
            // unmatched status end on the ticket list, so at that stage only disqualify changes
            // the outcome.
            postUI.post(() -> {
                if (hasNoProfile) {
                    NavHostFragment.findNavController(this).navigate(R.id.profile_fragment);
                    return;
                }
                if (visitor.getAcceptedAcknowledgement() == 0) {
                    NavHostFragment.findNavController(this).navigate(R.id.welcome_fragment);
                    return;
                }
                if (visitor.getAttestationStatus().equals("notCompleted")) {
                    NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
                    return;
                }
                if (visitor.getAttestationStatus().equals("disqualify")) {
                    NavHostFragment.findNavController(this).navigate(R.id.access_denied_fragment);
                    return;
                }
                NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
            });
        });
    }

    @Override
    public boolean refreshCognitoToken() {
        // Clears the stored access token and returns false; no new token is fetched here.
        settings.saveAccessToken(null);
        return false;
    }
}
