/*
 * Walks the daily attestation survey against the local VisitorApiServer. openSurvey signs in by
 * link, opens the first ticket and reaches the survey; answer taps the yes or no button in the row
 * of a given question. The tests cover the Submit rules and the disclaimer warning, row reuse in
 * the list, leaving while the questions load, submitting with no selected ticket, and the confirm
 * dialog after a disqualifying answer. Results are checked on screen, in the server's visitor
 * record and in the stored preferences.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The daily attestation survey.
 */
public class AttestationTest extends AppTestBase {
    /**
     * These texts must match the server's question wording exactly, because rows are found by
     * their text.
     */
    private static final String SYMPTOMS = "Do you have any COVID-19 symptoms today?";
    private static final String VACCINATED = "Are you fully vaccinated?";
    private static final String EXEMPTION = "Do you have an approved exemption?";
    private static final String RULES = "Will you follow the campus health rules?";

    /**
     * Waits for the last question, RULES, so that the whole list has loaded before any answer is
     * given.
     */
    private void openSurvey(String token) {
        launch(link(token));
        awaitDestination(R.id.ticket_fragment);
        RecyclerView tickets = view(R.id.rv_tickets);
        await(() -> tickets.getChildCount() > 0);
        tickets.getChildAt(0).findViewById(R.id.rl_ticket_background).performClick();
        awaitDestination(R.id.access_fragment);
        click(R.id.btn_attestation);
        awaitDestination(R.id.visitor_attestation);
        await(() -> question(RULES) != null);
    }

    /**
     * findViewsWithText can also match other views that hold the text, so only a view with the
     * question id counts; null means that row is not bound yet.
     */
    private TextView question(String text) {
        ArrayList<View> found = new ArrayList<>();
        view(R.id.covid19_survey2_scroll).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.covid19_survey_question) {
                return (TextView) v;
            }
        }
        return null;
    }

    /**
     * Looks up the button inside the question's own row, so the same button id in other rows is
     * never hit; settle then lets the adapter redraw.
     */
    private void answer(String text, int button) {
        ((View) question(text).getParent()).findViewById(button).performClick();
        settle();
    }

    private boolean submitEnabled() {
        return view(R.id.covid19_btnSubmit).isEnabled();
    }

    @Test
    public void acceptableAnswersCompleteTheAttestation() {
        openSurvey("tok-ada");
        // A visitor with no submission today sees this line, and Submit starts disabled.
        assertEquals("You have not attested today", text(R.id.covid19_home_tvLastSub));
        assertFalse(submitEnabled());

        answer(SYMPTOMS, R.id.survey_tv_no);
        // No to vaccination together with yes to the exemption is expected to be acceptable, since
        // Submit enables once the rules question is answered yes.
        answer(VACCINATED, R.id.survey_tv_no);
        answer(EXEMPTION, R.id.survey_tv_yes);
        answer(RULES, R.id.survey_tv_no);
        // The disclaimer answered "no" shows its warning and keeps Submit off.
        assertEquals(View.VISIBLE, view(R.id.disqualify_warning_lbl).getVisibility());
        assertEquals("You must follow the campus health rules to visit.", text(R.id.disqualify_warning_lbl));
        assertFalse(submitEnabled());

        // Switching the disclaimer to yes clears the warning and enables Submit.
        answer(RULES, R.id.survey_tv_yes);
        assertEquals(View.GONE, view(R.id.disqualify_warning_lbl).getVisibility());
        assertTrue(submitEnabled());

        click(R.id.covid19_btnSubmit);
        awaitDestination(R.id.access_granted_fragment);
        // The server record shows the submission, and the saved preference holds the answers with
        // string ids, for example id 21 checked.
        assertEquals("completed", server.visitor("ada").get("attestationStatus").asText());
        String saved = prefs().getString("COVID19_ANSWERS", "");
        assertTrue(saved, saved.contains("{\"id\":\"21\",\"checked\":true}"));
    }

    @Test
    public void followUpsStayWithTheirQuestionWhenARowIsReused() {
        openSurvey("tok-ada");
        // A no to VACCINATED opens that row's follow-up items.
        answer(VACCINATED, R.id.survey_tv_no);
        RecyclerView list = view(R.id.covid19_survey2_scroll);
        RecyclerView.ViewHolder row = list.findContainingViewHolder(question(VACCINATED));
        View followUps = row.itemView.findViewById(R.id.attestation_subitems);
        assertEquals(View.VISIBLE, followUps.getVisibility());

        // Position 1 is the first question, after the header.
        list.getAdapter().bindViewHolder(row, 1);
        // Rebinding the same holder to SYMPTOMS hides the follow-ups, and rebinding it to
        // VACCINATED shows them again, so visibility comes from each question's answer and not
        // from the reused view.
        assertEquals(View.GONE, followUps.getVisibility());
        list.getAdapter().bindViewHolder(row, 2);
        assertEquals(View.VISIBLE, followUps.getVisibility());
    }

    @Test
    public void leavingWhileTheQuestionsLoadIsSafe() {
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        FragmentManager screens = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        // Goes to the survey and straight back before the questions arrive; running the pending
        // transactions removes the survey view while its load is still under way.
        nav().navigate(R.id.visitor_attestation);
        screens.executePendingTransactions();
        nav().popBackStack();
        screens.executePendingTransactions();
        // The loader closes only after the loaded questions have been handed to the UI thread.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The app must stay on the ticket list, without a crash, once the late questions come in.
        assertEquals(R.id.ticket_fragment, destination());
    }

    @Test
    public void withoutASelectedTicketTheTicketListOpens() {
        launch(link("tok-alan"));
        // This visitor lands on access denied directly, so no ticket has been chosen.
        awaitDestination(R.id.access_denied_fragment);
        click(R.id.btn_update_attestation);
        awaitDestination(R.id.visitor_attestation);
        await(() -> question(RULES) != null);
        answer(SYMPTOMS, R.id.survey_tv_no);
        answer(VACCINATED, R.id.survey_tv_yes);
        answer(RULES, R.id.survey_tv_yes);
        click(R.id.covid19_btnSubmit);
        // With no selected ticket, submitting returns to the ticket list instead of the granted
        // screen.
        awaitDestination(R.id.ticket_fragment);
        assertEquals("completed", server.visitor("alan").get("attestationStatus").asText());
    }

    @Test
    public void disqualifyingAnswerAsksThenDeniesAccess() {
        openSurvey("tok-ada");
        // Yes to symptoms is the disqualifying answer, yet Submit still enables; the confirm
        // dialog appears before anything is sent.
        answer(SYMPTOMS, R.id.survey_tv_yes);
        answer(VACCINATED, R.id.survey_tv_yes);
        answer(RULES, R.id.survey_tv_yes);
        assertTrue(submitEnabled());

        click(R.id.covid19_btnSubmit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.covid19_confirm_dlg_standard),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming sends the answers; the server marks the visitor disqualify and the app shows
        // access denied.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitDestination(R.id.access_denied_fragment);
        assertEquals("disqualify", server.visitor("ada").get("attestationStatus").asText());
    }
}
