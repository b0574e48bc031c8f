/*
 * Feeds a recycler view with invites, one card per invite. Each bind fills the dates and times and
 * applies the grey styling to event invites. It also installs a click handler that stores the
 * invite as the selected ticket in the shared view model. That handler then opens the
 * access-granted screen or the access screen, depending on the visitor's attestation status.
 */
package edu.mit.timtickets.core.presentation;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.Invite;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case the adapter reports no items.
     */
    private List<Invite> tickets;
    /**
     * Passed to every view holder, which writes the selected ticket into it and reads the visitor
     * from it.
     */
    private TimViewModel timViewModel;

    public TicketAdapter(List<Invite> tickets, TimViewModel timViewModel) {
        this.tickets = tickets;
        this.timViewModel = timViewModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("onCreateViewHolder");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ticket_item, parent, false);
        return new ViewHolder(v, timViewModel);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the inner holder type is created by this adapter; the check guards the cast below.
        if (holder instanceof ViewHolder) {
            Invite invite = this.tickets.get(position);

            ViewHolder vh = (ViewHolder) holder;
            vh.populateFields(invite);
            vh.setOnClickListener(invite);
        }
    }

    /**
     * Event cards get their own view type: their styling is applied on bind and never undone, so
     * a recycled event card must not be bound to another kind of ticket.
     */
    @Override
    public int getItemViewType(int position) {
        Invite invite = this.tickets.get(position);
        // Type names match ignoring case, so both "EVENT" and "event" give view type 1; a null
        // entry gives 0.
        return invite != null && invite.getInviteType().equalsIgnoreCase("EVENT") ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, as happens when the ticket screen passes null after a
        // failed request.
        if (this.tickets == null) return 0;

        System.out.println("getItemCount() -> " + this.tickets.size());

        return this.tickets.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFromDate;
        private TextView tvToDate;
        private TextView tvFromTime;
        private TextView tvToTime;
        private TextView tvFrom;
        private TextView tvTo;
        private RelativeLayout rlTicketBackground;
        private TextView tvType;
        private TextView tvTimTicket;
        private ImageView ivTim;
        private TimViewModel timViewModel;

        public ViewHolder(View v, TimViewModel timViewModel) {
            super(v);
            this.timViewModel = timViewModel;

            tvFromDate = v.findViewById(R.id.tv_ticket_from_date);
            tvToDate = v.findViewById(R.id.tv_ticket_until_date);
            tvFromTime = v.findViewById(R.id.tv_ticket_from_time);
            tvToTime = v.findViewById(R.id.tv_ticket_until_time);
            tvFrom = v.findViewById(R.id.tv_ticket_from);
            tvTo = v.findViewById(R.id.tv_ticket_until);
            rlTicketBackground = v.findViewById(R.id.rl_ticket_background);
            tvType = v.findViewById(R.id.tv_ticket_type_text);
            tvTimTicket = v.findViewById(R.id.tv_ticket_timticket_text);
            ivTim = v.findViewById(R.id.iv_tim);
        }

        /**
         * Called on every bind, and setOnClickListener replaces the previous handler, so a
         * recycled card always acts on the invite it now shows.
         */
        public void setOnClickListener(Invite invite) {
            rlTicketBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped invite before navigating. setTicket uses postValue, so the
                    // value is applied on the main thread after this handler returns rather than
                    // at once.
                    timViewModel.setTicket(invite);
                    // Reads the visitor posted by the splash flow. Only a status equal to
                    // completed, ignoring case, opens the access-granted screen; any other status,
                    // such as notCompleted, opens the access screen.
                    if (timViewModel.getVisitor().getValue().getAttestationStatus().equalsIgnoreCase("completed")) {
                        Navigation.findNavController(view).navigate(R.id.access_granted_fragment);
                    } else {
                        Navigation.findNavController(view).navigate(R.id.access_fragment);
                    }
                }
            });
        }

        public void populateFields(Invite invite) {
            Log.d("ContentValues", "populating fields");


            // A null invite leaves every field as it was in the inflated or recycled view.
            if (invite != null) {

                // Dates
                tvFromDate.setText(invite.getFormattedStartDate());
                tvToDate.setText(invite.getFormattedEndDate());

                // Times
                tvFromTime.setText(invite.getFormattedStartTime());
                tvToTime.setText(invite.getFormattedEndTime());

                //"EVENT" has the light grey background and black text all over.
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
}
