/*
 * Walks from the welcome steps to the acknowledgement page and checks what accepting does with the
 * test server running or stopped. The shared helper opens the page for tok-grace, checks the
 * server texts on the welcome steps, and checks the waiver HTML loaded into the web view.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The welcome steps and the acknowledgement.
 */
public class OnboardingTest extends AppTestBase {

    private void openAcknowledgement() {
        launch(link("tok-grace"));
        awaitDestination(R.id.welcome_fragment);
        await(() -> text(R.id.tvWelcomeHeading1).equals("Welcome to campus"));
        assertEquals("Show your QR code at the door", text(R.id.tvWelcomeItem3));
        assertEquals("Let's go", text(R.id.btnGoForIt));

        click(R.id.btnGoForIt);
        awaitDestination(R.id.acknowledge_fragment);
        // The WebView is handed the page as Base64 data, so the helper waits for that load and
        // decodes it before looking for the heading.
        await(() -> shadowOf((WebView) view(R.id.wvWaiver)).getLastLoadData() != null);
        ShadowWebView.LoadData page = shadowOf((WebView) view(R.id.wvWaiver)).getLastLoadData();
        assertTrue(new String(Base64.decode(page.data, Base64.DEFAULT)).contains("<h1>Visitor acknowledgement</h1>"));
        assertEquals("I accept", text(R.id.btnAccept));
    }

    @Test
    public void acceptingTheWaiverOpensTheTickets() {
        openAcknowledgement();
        click(R.id.btnAccept);
        awaitDestination(R.id.ticket_fragment);
        assertEquals(1, server.visitor("grace").get("acceptedAcknowledgement").asInt());
    }

    @Test
    public void acceptWithoutALoadedProfileShowsAToast() {
        launch(link("tok-grace"));
        awaitDestination(R.id.welcome_fragment);
        // Stopping the server before the acknowledgement opens leaves the profile unloaded, so
        // accept cannot submit and the screen does not move.
        server.stop();
        click(R.id.btnGoForIt);
        awaitDestination(R.id.acknowledge_fragment);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btnAccept);
        assertEquals("Error submitting acknowledgement", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.acknowledge_fragment, destination());
    }

    @Test
    public void failedSaveShowsAToast() {
        openAcknowledgement();
        server.stop();
        click(R.id.btnAccept);
        // Here the toast follows a failed request, so it is awaited. String.valueOf keeps the
        // comparison from throwing while no toast has appeared yet.
        await(() -> "Error submitting acknowledgement".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.id.acknowledge_fragment, destination());
    }
}
