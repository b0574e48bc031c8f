/*
 * Shows the current visitor's invites as ticket cards. Once the view exists it wires the list, the
 * no-tickets panel and a profile link, shows a loading dialog, and fills the visitor's name from
 * the activity-scoped view model. It then requests the invites on a background thread and hands
 * the result to the UI thread, which installs a new adapter. The dialog dismissal is posted after
 * the request returns, and a failed request is shown like an empty list.
 */
package edu.mit.timtickets.core.presentation;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.AppContext;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.InviteResponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the Tim Tickets loaded from the server for the current visitor
 */
public class TicketFragment extends FragmentBase {

    private RecyclerView rvTickets;
    private RelativeLayout rlNoTickets;
    private Dialog progressBar;
    private Loader loader;
    private Map<String, String> mapTexts = new HashMap<>();
    private TimViewModel model;
    private View profile;
    private TextView tvProfileName;

    public TicketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLifecycleActivity().setTitle("Tim Ticket");
        return inflater.inflate(R.layout.fragment_ticket_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);
        bindControls(view);
        loadData();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the bar is hidden again after returning from a screen that
        // showed it.
        super.onResume();
        ((AppCompatActivity)getLifecycleActivity()).getSupportActionBar().hide();
    }

    private void bindControls(View v) {
        this.loader = new Loader();
        this.rvTickets = v.findViewById(R.id.rv_tickets);
        // Nested scrolling is off and the size is not fixed, so the list's height can follow the
        // number of cards.
        rvTickets.setLayoutManager(new LinearLayoutManager(AppContext.getInstance().getContext()));
        rvTickets.setNestedScrollingEnabled(false);
        rvTickets.setHasFixedSize(false);

        this.rlNoTickets = v.findViewById(R.id.rl_no_tickets);

        this.profile = v.findViewById(R.id.profile);
        this.tvProfileName = v.findViewById(R.id.tvProfileName);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes the key screen with the value ticket to the profile screen's arguments.
                bundle.putString("screen", "ticket");
                NavHostFragment.findNavController(TicketFragment.this).navigate(R.id.profile_fragment, bundle);
            }
        });
    }

    private void loadData() {
        // The dialog stays up until the background task below posts its dismissal.
        progressBar = loader.show(getContext(), "Loading data");

        TimViewModel timViewModel = new ViewModelProvider(requireActivity()).get(TimViewModel.class);
        Visitor visitor = timViewModel.getVisitor().getValue();
        // The visitor is null if none has been posted yet, and the name line then keeps its layout
        // text.
        if (visitor != null) {
            tvProfileName.setText(visitor.getFirstName() + " " + visitor.getLastName());
        }

        postBackground.post(() -> {
            // Runs on the background thread. Its UI updates are posted, and the dismissal is
            // posted only after it returns.
            loadInvites();
            postUI.post(() -> {
                progressBar.dismiss();
            });
        });

    }

    private void loadInvites() {
        InviteResponse inviteResponse = apiService.getVisitorApi().getVisitorInvites(true);
        if (inviteResponse.getStatus() != ApiResponseStatus.SUCCESS) {
            // Passing null makes the adapter report zero items and shows the no-tickets panel.
            postUI.post(() -> populateFields(null));
            Log.e("ContentValues", inviteResponse.getHttpCode() + " " + inviteResponse.getErrorMessage());
        } else {
            postUI.post(() -> populateFields(inviteResponse.getInvites()));
        }
    }

    private void populateFields(List<Invite> invites) {
        TimViewModel timViewModel = new ViewModelProvider(requireActivity()).get(TimViewModel.class);
        // A fresh adapter replaces any previous one on each load.
        TicketAdapter ticketAdapter = new TicketAdapter(invites, timViewModel);
        rvTickets.setAdapter(ticketAdapter);

        // An empty list, like a failed request, shows the no-tickets panel while the list stays in
        // place with zero items.
        if (invites == null || invites.size() == 0) {
            rlNoTickets.setVisibility(View.VISIBLE);
        }
    }
}
