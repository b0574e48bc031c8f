/*
 * Drives the access-granted screen end to end through AppTestBase. A token link or an event link
 * is launched, a ticket is opened from the list, and the tests check the QR code, the campus map
 * button, the how-to sheet and the pre-event and event-day states. openTicket is the shared step:
 * it reads the card's expiry before clicking, so the granted screen can be compared with the card.
 * Each test depends on the visitors and tickets that VisitorApiServer serves.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The access granted screen and its how-to sheet.
 */
public class AccessGrantedTest extends AppTestBase {

    /**
     * Waits until the adapter holds the row and scrolls to it. It then reads the until date and
     * time from the card, joined by one space, before clicking.
     */
    private String openTicket(int position) {
        RecyclerView tickets = view(R.id.rv_tickets);
        await(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() > position);
        tickets.scrollToPosition(position);
        // Scrolling does not bind the row at once; the holder only exists after a layout pass,
        // hence the second wait.
        await(() -> tickets.findViewHolderForAdapterPosition(position) != null);
        View card = tickets.findViewHolderForAdapterPosition(position).itemView;
        // Read before navigating, because the list's views go away once the granted screen
        // replaces them.
        String until = ((TextView) card.findViewById(R.id.tv_ticket_until_date)).getText() + " "
                + ((TextView) card.findViewById(R.id.tv_ticket_until_time)).getText();
        card.findViewById(R.id.rl_ticket_background).performClick();
        awaitDestination(R.id.access_granted_fragment);
        return until;
    }

    @Test
    public void accessTicketShowsItsQrCodeAndLeadsOn() {
        // Position 0 for this visitor is expected to be an access ticket, which shows a QR code
        // rather than the event image.
        launch(link("tok-katherine"));
        awaitDestination(R.id.ticket_fragment);
        String expiry = openTicket(0);
        ImageView qr = view(R.id.iv_qrCode);
        // The loader closes once the texts, the QR code and the map have come.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(qr.getDrawable());
        assertEquals("Campus map", text(R.id.btn_visitor_map));
        assertEquals(View.VISIBLE, view(R.id.ll_qrCode).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_tim).getVisibility());
        // The QR bitmap is expected to be 200 pixels wide, so a change to the generated size
        // breaks this check.
        assertEquals(200, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // Must equal the card text captured by openTicket: date and time joined by one space.
        assertEquals(expiry, text(R.id.tvAccessGranted2));
        assertEquals("Retake the attestation", text(R.id.btn_update_attestation));

        click(R.id.btn_visitor_map);
        // Robolectric records started activities instead of running them, so the map link is
        // checked through the recorded intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://map.campus.example/visitors", browser.getDataString());

        click(R.id.btn_how_to_sheet);
        // The sheet opens as a dialog; settle lets its layout and adapter fill before the latest
        // dialog is fetched.
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView instructions = sheet.findViewById(R.id.how_to_instructions_scroll);
        ToggleButton doButton = sheet.findViewById(R.id.btn_how_to_do);
        ToggleButton doNotButton = sheet.findViewById(R.id.btn_how_to_do_not);
        // The do list is expected to hold two rows, with Wear your badge first.
        await(() -> instructions.getChildCount() == 2);
        assertEquals("Wear your badge", ((TextView) instructions.getChildAt(0)).getText().toString());

        // Choosing do-not swaps the list content and unchecks the do toggle, so the two toggles
        // act as a pair.
        doNotButton.performClick();
        settle();
        assertEquals("Do not share your QR code", ((TextView) instructions.getChildAt(0)).getText().toString());
        assertTrue(doNotButton.isChecked());
        assertFalse(doButton.isChecked());
        // Tapping the checked toggle keeps it checked.
        doNotButton.performClick();
        assertTrue(doNotButton.isChecked());
        // Switching back to do flips both toggles again, and row 1 shows the second do
        // instruction.
        doButton.performClick();
        settle();
        assertTrue(doButton.isChecked());
        assertFalse(doNotButton.isChecked());
        assertEquals("Keep your QR code at hand", ((TextView) instructions.getChildAt(1)).getText().toString());
        sheet.dismiss();

        // The retake button leads back to the survey.
        click(R.id.btn_update_attestation);
        awaitDestination(R.id.visitor_attestation);
    }

    @Test
    public void mapButtonWaitsForTheMap() {
        launch(link("tok-katherine"));
        awaitDestination(R.id.ticket_fragment);
        await(() -> ((RecyclerView) view(R.id.rv_tickets)).getChildCount() > 0);
        // Stopped after the list has shown but before the ticket opens, so the map address never
        // arrives.
        server.stop();
        openTicket(0);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btn_visitor_map);
        // getNextStartedActivity gives null when no intent was started, which shows the click
        // started nothing while the map was missing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eventTicketShowsItsQrCodeFromTheDayBefore() {
        // Today's event through the app's own link: an invite for it is created at sign-in.
        prefs().edit().putString("ACCESS_TOKEN", "tok-katherine").commit();
        // The link carries an event parameter instead of a token; the stored ACCESS_TOKEN signs
        // the visitor in.
        launch("https://visit.campus.example/?event=ev-open-house");
        awaitDestination(R.id.ticket_fragment);
        // Position 1 is expected to be a Commencement ticket that is still ahead, so the iv_tim
        // image shows instead of a QR code.
        openTicket(1);
        // Waits on the heading text because the screen fills in after the navigation ends.
        await(() -> text(R.id.tvAccessGranted1).equals(activity.getString(R.string.access_granted_pre_event_text)));
        assertEquals(View.GONE, view(R.id.ll_qrCode).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_tim).getVisibility());
        assertEquals("Commencement", text(R.id.tv_ticket_type_text));
        assertNotNull(((ImageView) view(R.id.iv_tim)).getDrawable());

        // Going back returns to the list so that the next ticket can be opened.
        activity.onBackPressed();
        awaitDestination(R.id.ticket_fragment);
        // Position 2 is the Open House event of today, so its QR code shows along with the event
        // text.
        openTicket(2);
        await(() -> text(R.id.tvAccessGranted1).equals(activity.getString(R.string.access_granted_event_text)));
        assertEquals(View.VISIBLE, view(R.id.ll_qrCode).getVisibility());
        assertEquals("Open House", text(R.id.tv_ticket_type_text));
    }
}
