/*
 * Edits the visitor's name, contact number and email, then continues the sign-up flow. When the
 * view is created, the visitor is fetched on the background thread and copied into the fields on
 * the UI thread. Choosing the menu action validates the fields, writes them into the visitor and
 * sends updateVisitor. On success, the visitor is stored in the activity's TimViewModel. The
 * screen then either creates an invite for a pending deeplink event and opens the ticket screen,
 * or navigates according to the "screen" argument.
 */
package edu.mit.timtickets.core.presentation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputEditText;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.CreateInvite;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

/**
 * Lets the user update their profile details
 *
 */
public class ProfileFragment extends FragmentBase {
    private static final String TAG = "edu.mit.timtickets.core.presentation.ProfileFragment";

    private TextInputEditText txtFirstName, txtLastName, txtContactNumber, txtEmailAddress;
    /**
     * Holds the fetched visitor so an update keeps its other fields. It stays null if loading
     * failed or has not finished, and saveAndNavigate then starts from a new Visitor.
     */
    private Visitor visitor;

    public ProfileFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the update action that triggers
        // saving.
        this.setHasOptionsMenu(true);
        this.init();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Shows the action bar again, since the login screen hides it.
        this.getLifecycleActivity().setTitle("Update Details");
        ((AppCompatActivity) this.getLifecycleActivity()).getSupportActionBar().show();

        return inflater.inflate(R.layout.fragment_profile_screen, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setBaseView(view);
        this.bindControls();
        this.loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.update, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu item starts the save, because the item id is not checked.
        this.saveAndNavigate();
        return true;
    }

    private void bindControls() {
        this.txtFirstName = this.baseView.findViewById(R.id.txt_profile_input_first_name);
        this.txtLastName = this.baseView.findViewById(R.id.txt_profile_input_last_name);
        this.txtContactNumber = this.baseView.findViewById(R.id.txt_profile_input_contact_number);
        this.txtEmailAddress = this.baseView.findViewById(R.id.txt_profile_input_email);
    }

    private void loadData() {
        this.postBackground.post(() -> {
            final VisitorResponse visitor = this.apiService.getVisitorApi().getVisitor();
            // A failed load is only logged. The fields stay empty for the user to fill in.
            if (visitor.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, visitor.getHttpCode() + " " + visitor.getErrorMessage());
            }
            else {
                // Written on the background thread before populateFields is posted, so the fields
                // and this reference describe the same visitor.
                this.visitor = visitor.getVisitor();
                this.postUI.post(() -> this.populateFields(visitor.getVisitor()));
            }
        });
    }

    private void populateFields(final Visitor visitor) {
        if (visitor != null) {
            this.txtFirstName.setText(visitor.getFirstName());
            this.txtLastName.setText(visitor.getLastName());
            this.txtContactNumber.setText(visitor.getContactNumber());
            // The email field is left empty when the stored address matches one fixed address,
            // compared case-insensitively, so the user is asked to enter a real one.
            if(!visitor.getEmailAddress().equalsIgnoreCase("noreply@visitors.example")) {
                this.txtEmailAddress.setText(visitor.getEmailAddress());
            }
        }
    }

    private boolean checkForEvent() {
        final String deeplinkEventId = this.settings.getDeeplinkEvent();

        // Returns false with no pending event, letting the caller do its own navigation.
        if (deeplinkEventId.isEmpty()) return false;

        // The invite is sent on the background thread, and its result is not checked before
        // navigating.
        this.postBackground.post(() -> {
            CreateInvite invite = new CreateInvite();

            invite.setInviteType("EVENT");
            invite.setEventId(deeplinkEventId);

            this.apiService.getVisitorApi().postNewInvite(invite);

            this.postUI.post(() -> {
                this.settings.setDeeplinkEvent(null);
                NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
            });
        });

        // Returns true as soon as the work is posted, before the invite completes, so the caller
        // skips its own navigation and this method's post does it instead.
        return true;
    }

    private void saveAndNavigate() {
        if (this.visitor == null) {
            this.visitor = new Visitor();
        }
        System.out.println(this.validate());
        if (!this.validate()) {
            return;
        }

        // Field values are copied only after validation passes, so a rejected form leaves the held
        // visitor unchanged.
        this.visitor.setFirstName(this.txtFirstName.getText().toString());
        this.visitor.setLastName(this.txtLastName.getText().toString());
        this.visitor.setEmailAddress(this.txtEmailAddress.getText().toString());
        this.visitor.setContactNumber(this.txtContactNumber.getText().toString());


        this.postBackground.post(() -> {
            // A failed update is only logged. The screen stays open and the user can save again.
            VisitorResponse response = this.apiService.getVisitorApi().updateVisitor(this.visitor);
            if (response.getStatus() != ApiResponseStatus.SUCCESS) {
                Log.e(TAG, response.getHttpCode() + " " + response.getErrorMessage());
            }
            else {
                this.postUI.post(() -> {

                    // Update the TimViewModel
                    new ViewModelProvider(requireActivity()).get(TimViewModel.class).setVisitor(visitor);

                    if (!this.checkForEvent()) {
                        // Any non-empty "screen" argument leads to the ticket screen. A missing or
                        // empty one leads to the welcome screen.
                        String screen = this.getArguments().getString("screen");
                        if(screen != null && !screen.isEmpty()) {
                            NavHostFragment.findNavController(ProfileFragment.this).navigate(R.id.ticket_fragment);
                        } else {
                            NavHostFragment.findNavController(ProfileFragment.this).navigate(R.id.welcome_fragment);
                        }
                    }
                });
            }
        });
    }

    private boolean validate() {
        System.out.println("Validating");
        boolean valid = true;
        // Each check runs even after an earlier one fails, so every empty field shows its own
        // error at once. Trimming treats input of spaces only as empty.
        if (this.txtFirstName.getText() == null || this.txtFirstName.getText().toString().trim().length() == 0) {
            this.txtFirstName.setError("Your first name is required for your profile.");
            valid = false;
        }

        if (this.txtLastName.getText() == null || this.txtLastName.getText().toString().trim().length() == 0) {
            this.txtLastName.setError("Your lastname is required for your profile.");
            valid = false;
        }

        if (this.txtEmailAddress.getText() == null || this.txtEmailAddress.getText().toString().trim().length() == 0) {
            this.txtEmailAddress.setError("Your email address is required for your profile.");
            valid = false;
        }

        return valid;
    }
}
