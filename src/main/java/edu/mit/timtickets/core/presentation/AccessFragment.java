/*
 * Shows the visitor's current ticket, with a button that leads to attestation. loadData opens a
 * loading dialog and observes the current ticket in a TimViewModel shared across the activity.
 * Each ticket it receives fills in the ticket fields, and then the texts are fetched on the
 * background handler. The heading and button text are updated on the UI thread and the dialog is
 * dismissed. Tickets of type EVENT are restyled with a grey background, black text, the event name
 * and a building image.
 */
package edu.mit.timtickets.core.presentation;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.Map;

public class AccessFragment extends FragmentBase {
    private static final String TAG = "ContentValues";

    private Dialog progressBar;
    private Loader loader;
    private Map<String, String> mapTexts = new HashMap<>();
    private Button btnAttestation;
    /**
     * Ticket labels filled by populateFields; tvFrom, tvTo and tvTimTicket only change colour, and
     * only for EVENT tickets.
     */
    private TextView tvAccessHeading1, tvFromDate, tvToDate, tvFromTime, tvToTime, tvFrom, tvTo, tvType, tvTimTicket;
    private ImageView ivTim;
    private RelativeLayout rlTicketBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLifecycleActivity().setTitle("Tim Ticket");
        return inflater.inflate(R.layout.fragment_access_screen, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);
        bindVariables(view);
        loadData();
    }

    private void bindVariables(View view) {
        loader = new Loader();
        tvAccessHeading1 = view.findViewById(R.id.tv_access_title);
        btnAttestation = view.findViewById(R.id.btn_attestation);
        btnAttestation.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Navigates to the same attestation destination that the access-denied screen
                // uses.
                NavHostFragment.findNavController(AccessFragment.this).navigate(R.id.visitor_attestation);
            }
        });

        // Ticket
        tvFromDate = view.findViewById(R.id.tv_ticket_from_date);
        tvToDate = view.findViewById(R.id.tv_ticket_until_date);
        tvFromTime = view.findViewById(R.id.tv_ticket_from_time);
        tvToTime = view.findViewById(R.id.tv_ticket_until_time);
        tvFrom = view.findViewById(R.id.tv_ticket_from);
        tvTo = view.findViewById(R.id.tv_ticket_until);
        rlTicketBackground = view.findViewById(R.id.rl_ticket_background);
        tvType = view.findViewById(R.id.tv_ticket_type_text);
        tvTimTicket = view.findViewById(R.id.tv_ticket_timticket_text);
        ivTim = view.findViewById(R.id.iv_tim);
    }

    private void loadData() {
        progressBar = loader.show(getContext(), "Loading data");

        // Scoping the ViewModel to the activity gives this fragment the same instance as other
        // fragments in that activity, so a ticket set elsewhere is visible here.
        TimViewModel timViewModel = new ViewModelProvider(requireActivity()).get(TimViewModel.class);
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed. It
        // fires for each new ticket value, and every firing repopulates the fields and fetches the
        // texts again.
        timViewModel.getCurrentTicket().observe(getViewLifecycleOwner(), currentTicket -> {
            populateFields(currentTicket);

            postBackground.post(() -> {
                loadTexts();
                // This dismissal is posted after loadTexts returns, so it also covers the failure
                // path, where loadTexts posts nothing.
                postUI.post(() -> progressBar.dismiss());
            });
        });
    }

    /**
     * Runs on the background handler and blocks on the API call; on failure it only logs, and the
     * heading and button keep their layout text.
     */
    private void loadTexts() {
        TextResponse textResponse = apiService.getVisitorApi().getTexts(false);

        if (textResponse.getStatus() != ApiResponseStatus.SUCCESS) {
            Log.e(TAG, "Unable to get texts: " + textResponse.getErrorMessage() );
        } else {
            mapTexts = textResponse.getTextMap();
            Log.d(TAG, "Texts found: "+mapTexts.size());
            // On success, each text replaces its view's text only when its key exists in the map;
            // missing keys leave the layout defaults.
            postUI.post(() -> {
                progressBar.dismiss();
                if (mapTexts.containsKey("visitor.attestation.step.info")) {
                    tvAccessHeading1.setText(mapTexts.get("visitor.attestation.step.info"));
                }
                if (mapTexts.containsKey("visitor.attestation.step.action")) {
                    btnAttestation.setText(mapTexts.get("visitor.attestation.step.action"));
                }
            });
        }
    }

    /**
     * A null invite leaves every field as it is; otherwise all four dates and times are set before
     * the type check.
     */
    private void populateFields(Invite invite) {
        Log.d(TAG, "populating fields");

        if (invite != null) {
            tvFromDate.setText(invite.getFormattedStartDate());
            tvToDate.setText(invite.getFormattedEndDate());
            tvFromTime.setText(invite.getFormattedStartTime());
            tvToTime.setText(invite.getFormattedEndTime());

            // The comparison ignores case, so "event" and "Event" also match. Any other type keeps
            // the layout's default colours, backgrounds and image.
            if (invite.getInviteType().equalsIgnoreCase("EVENT")) {
                rlTicketBackground.setBackgroundResource(R.drawable.bg_grey);
                tvType.setText(invite.getEventName());
                tvType.setTextColor(Color.BLACK);
                tvFromDate.setTextColor(Color.BLACK);
                tvToDate.setTextColor(Color.BLACK);
                tvFromTime.setTextColor(Color.BLACK);
                tvToTime.setTextColor(Color.BLACK);
                tvFrom.setTextColor(Color.BLACK);
                tvTo.setTextColor(Color.BLACK);
                tvTimTicket.setTextColor(Color.BLACK);
                tvTimTicket.setBackgroundResource(R.drawable.border_grey);
                ivTim.setImageResource(R.drawable.building_cropped);

            }
        }
    }
}
