/*
 * Drives the SMS sign-in screen against the test server. A number the server rejects brings up an
 * error dialog, and a known number switches the form to code entry; a wrong code then the right
 * one leads to the tickets with an access token stored. A second test breaks the link between the
 * number and its visitor before the code is entered, and a third starts with a stored token and a
 * pending event from the link.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.api.VisitorApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in by SMS code.
 */
public class LoginTest extends AppTestBase {

    /**
     * Reads the message of the latest dialog, or gives empty text when none exists or it was
     * dismissed, so the awaits below can match a specific error.
     */
    private String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    /**
     * Both steps of the form use the same input and button, first for the number and then for the
     * code.
     */
    private void submit(String text) {
        ((TextView) view(R.id.txt_otp_input_mobile)).setText(text);
        click(R.id.rl_otp_send_otp);
    }

    @Test
    public void signsInWithTheCodeSentByText() {
        launch(null);
        awaitDestination(R.id.login_fragment);

        submit("+10000000000");
        await(() -> dialogMessage().equals("Mobile Number not registered"));
        ShadowDialog.getLatestDialog().dismiss();

        submit("+16175550101");
        await(() -> text(R.id.tv_otp_title).equals(activity.getString(R.string.otp_pin_mode_title)));
        assertEquals("", text(R.id.txt_otp_input_mobile));

        String code = server.lastOtp("+16175550101");
        // Any code other than the one the server sent must be refused: if the server sent 000000,
        // 111111 is tried, otherwise 000000.
        submit(code.equals("000000") ? "111111" : "000000");
        await(() -> dialogMessage().equals("OTP incorrect, please try again"));
        ShadowDialog.getLatestDialog().dismiss();

        submit(code);
        awaitDestination(R.id.ticket_fragment);
        assertTrue(prefs().getString("ACCESS_TOKEN", "").length() > 0);
    }

    @Test
    public void formComesBackWhenTheVisitorCannotBeLoaded() {
        launch(null);
        awaitDestination(R.id.login_fragment);
        submit("+16175550106");
        await(() -> text(R.id.tv_otp_title).equals(activity.getString(R.string.otp_pin_mode_title)));
        // The number moves to nobody before the code is entered, so its token loads no visitor.
        VisitorApi api = new ApiService(activity).getVisitorApi();
        api.setToken("tok-mary");
        Visitor mary = api.getVisitor().getVisitor();
        mary.setContactNumber("+16175550199");
        api.updateVisitor(mary);

        submit(server.lastOtp("+16175550106"));
        // The button being clickable again, shown, with the animation hidden, is how the form
        // shows the failed load, and the screen stays on login.
        await(() -> view(R.id.rl_otp_send_otp).isClickable());
        assertEquals(View.VISIBLE, view(R.id.rl_otp_send_otp).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.animation_view).getVisibility());
        assertEquals(R.id.login_fragment, destination());
    }

    @Test
    public void storedTokenSkipsTheFormAndPendingEventCreatesTheInvite() {
        prefs().edit().putString("ACCESS_TOKEN", "tok-ada").commit();
        launch("https://visit.campus.example/?event=ev-open-house");
        awaitDestination(R.id.ticket_fragment);

        JsonNode created = null;
        // If no invite matches, created stays null and the assertion below fails with a
        // NullPointerException.
        for (JsonNode invite : server.invites()) {
            if (invite.get("visitor").asText().equals("ada") && "ev-open-house".equals(invite.path("eventId").asText())) {
                created = invite;
            }
        }
        assertEquals("Open House", created.get("eventName").asText());
        assertEquals("", prefs().getString("DEEP_LINK_EVENT", ""));
    }
}
