/*
 * Checks the ticket list with two invites for tok-ada, the empty-list panel for tok-mary, and the
 * denied screen for tok-alan. The card test also swaps in a new adapter over the stored invites in
 * reverse order, so existing item views are rebound to the other invite type. It then taps a card
 * to open the access screen, and from there the attestation.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;
import edu.mit.timtickets.core.presentation.TicketAdapter;
import edu.mit.timtickets.core.presentation.TimViewModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ticket list, the access screen and the access denied screen.
 */
public class TicketsTest extends AppTestBase {

    private RecyclerView tickets() {
        return view(R.id.rv_tickets);
    }

    @Test
    public void ticketsShowAsCardsAndATapOpensAccess() {
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        await(() -> tickets().getChildCount() == 2);
        assertEquals("Ada Lovelace", text(R.id.tvProfileName));
        assertEquals(View.GONE, view(R.id.rl_no_tickets).getVisibility());
        // The second card holds the event invite, drawn with black type text.
        TextView eventType = tickets().getChildAt(1).findViewById(R.id.tv_ticket_type_text);
        assertEquals("Commencement", eventType.getText().toString());
        assertEquals(Color.BLACK, eventType.getCurrentTextColor());
        // The first card's start date is kept for comparison with the access screen, which opens
        // the same invite once the list has been reversed.
        String from = ((TextView) tickets().getChildAt(0).findViewById(R.id.tv_ticket_from_date)).getText().toString();

        // Rebound in the other order, the reused event card must not dress the campus ticket.
        List<Invite> reversed = new ArrayList<>(new SettingsImpl(activity).getInvites());
        Collections.reverse(reversed);
        tickets().swapAdapter(new TicketAdapter(reversed, new ViewModelProvider(activity).get(TimViewModel.class)), false);
        settle();
        TextView campusType = tickets().getChildAt(1).findViewById(R.id.tv_ticket_type_text);
        assertEquals("Campus access", campusType.getText().toString());
        // White text on the campus card shows the binding resets the colour that the event card
        // had set.
        assertEquals(Color.WHITE, campusType.getCurrentTextColor());

        // After the reversal the second card holds the invite whose date was read from the first
        // card earlier.
        tickets().getChildAt(1).findViewById(R.id.rl_ticket_background).performClick();
        awaitDestination(R.id.access_fragment);
        await(() -> text(R.id.tv_access_title).equals("Complete today's attestation to get your QR code."));
        assertEquals(from, text(R.id.tv_ticket_from_date));
        assertEquals("Campus access", text(R.id.tv_ticket_type_text));
        assertEquals("Start the attestation", text(R.id.btn_attestation));

        click(R.id.btn_attestation);
        awaitDestination(R.id.visitor_attestation);
    }

    @Test
    public void noInvitesShowTheNoTicketsPanel() {
        launch(link("tok-mary"));
        awaitDestination(R.id.ticket_fragment);
        await(() -> view(R.id.rl_no_tickets).getVisibility() == View.VISIBLE);
        assertEquals(0, tickets().getChildCount());
    }

    @Test
    public void accessDeniedShowsTheServerTextAndLeadsToTheSurvey() {
        launch(link("tok-alan"));
        awaitDestination(R.id.access_denied_fragment);
        // Only the start is checked, since the denied text is supplied by the server.
        await(() -> text(R.id.tv_denied_text).startsWith("Based on your answers"));
        click(R.id.btn_update_attestation);
        awaitDestination(R.id.visitor_attestation);
        assertTrue(view(R.id.covid19_btnSubmit) != null);
    }
}
