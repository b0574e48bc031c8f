/*
 * Exercises the profile form in three ways. A new visitor must fill first name, last name and
 * email before saving, which then leads to the welcome steps. Opened from the ticket list, saving
 * returns there. With a pending event from the link, saving goes to the tickets with the invite
 * created and the stored event cleared. Each save is checked against the record the test server
 * kept.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/**
 * The profile screen.
 */
public class ProfileTest extends AppTestBase {

    /**
     * Saving is triggered through the options menu item, not a button on the form.
     */
    private void update() {
        shadowOf(activity).clickMenuItem(R.id.action_update);
    }

    /**
     * Gives view a TextView result so getError and setText can be called directly.
     */
    private TextView field(int id) {
        return view(id);
    }

    @Test
    public void emptyFieldsShowErrorsThenSavedProfileOpensWelcome() {
        launch(link("tok-newcomer"));
        awaitDestination(R.id.profile_fragment);
        // The form is filled after loading, and the contact number appearing shows the visitor has
        // arrived.
        await(() -> text(R.id.txt_profile_input_contact_number).equals("+16175550102"));
        // The placeholder address is not shown.
        assertEquals("", text(R.id.txt_profile_input_email));

        update();
        assertNotNull(field(R.id.txt_profile_input_first_name).getError());
        assertNotNull(field(R.id.txt_profile_input_last_name).getError());
        assertNotNull(field(R.id.txt_profile_input_email).getError());
        assertEquals(R.id.profile_fragment, destination());

        field(R.id.txt_profile_input_first_name).setText("Edsger");
        field(R.id.txt_profile_input_last_name).setText("Dijkstra");
        field(R.id.txt_profile_input_email).setText("edsger@example.com");
        update();
        awaitDestination(R.id.welcome_fragment);
        JsonNode stored = server.visitor("newcomer");
        assertEquals("Edsger", stored.get("firstName").asText());
        assertEquals("edsger@example.com", stored.get("emailAddress").asText());
    }

    @Test
    public void openedFromTheTicketListItReturnsThere() {
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        click(R.id.profile);
        awaitDestination(R.id.profile_fragment);
        await(() -> text(R.id.txt_profile_input_first_name).equals("Ada"));

        field(R.id.txt_profile_input_last_name).setText("King");
        update();
        awaitDestination(R.id.ticket_fragment);
        assertEquals("King", server.visitor("ada").get("lastName").asText());
    }

    @Test
    public void pendingEventCreatesTheInviteInstead() {
        launch("https://visit.campus.example/?token=tok-newcomer&event=ev-open-house");
        awaitDestination(R.id.profile_fragment);
        await(() -> text(R.id.txt_profile_input_contact_number).length() > 0);
        field(R.id.txt_profile_input_first_name).setText("Edsger");
        field(R.id.txt_profile_input_last_name).setText("Dijkstra");
        field(R.id.txt_profile_input_email).setText("edsger@example.com");
        update();
        awaitDestination(R.id.ticket_fragment);

        boolean created = false;
        for (JsonNode invite : server.invites()) {
            // The flag accumulates over every invite, so a match anywhere counts whatever order
            // the server returns them in.
            created |= invite.get("visitor").asText().equals("newcomer") && invite.path("eventName").asText().equals("Open House");
        }
        assertTrue(created);
        // The stored event is removed entirely here and reads back as null, whereas a link without
        // an event leaves an empty string.
        assertNull(prefs().getString("DEEP_LINK_EVENT", null));
    }
}
