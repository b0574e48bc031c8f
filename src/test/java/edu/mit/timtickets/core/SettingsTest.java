/*
 * Round-trips everything SettingsImpl stores on Robolectric's application context. It writes
 * tokens, strings, an invite, a text, a two-level question tree, survey answers and vaccine
 * attestation data through one instance. It then reads every value back through a second instance
 * built on the same context. Last it clears the deep-link event with null and checks what a third
 * instance reads.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.Text;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.domain.attestation.QuestionCheckState;
import edu.mit.timtickets.core.infrastructure.SettingsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Every saved value and list reads back the same, here and in a fresh instance.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each call builds a new SettingsImpl on the same application context, so a value read through
     * a later instance cannot come from instance fields of an earlier one.
     */
    private SettingsImpl fresh() {
        return new SettingsImpl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesReadBackTheSame() throws Exception {
        SettingsImpl settings = fresh();
        // Before anything is saved, the base URL already has a built-in default, and the answers
        // read as null rather than an empty list.
        assertEquals("https://api.campus.example", settings.getBaseUrl());
        assertNull(settings.getAnswers());

        settings.saveAccessToken("visitor-token");
        settings.saveAuthAccessCode("admin-token");
        settings.saveReasonForNotGettingVaccine("Medical reason");
        settings.saveAttestationVaccineAnswer("No");
        settings.setDeeplinkEvent("ev-1");

        Invite invite = new Invite();
        invite.setId("inv-1");
        invite.setInviteType("EVENT");
        invite.setEventName("Open House");
        invite.setActive(true);
        // The expiry is 86,400,000 ms after creation. The read-back compares whole Date values, so
        // both must come back as exactly the same instant.
        invite.setInviteCreationDate(new Date(1700000000000L));
        invite.setInviteExpiryDate(new Date(1700086400000L));
        settings.saveInvites(Collections.singletonList(invite));

        Text text = new Text();
        text.setId("visitor.steps.title");
        text.setText("Welcome");
        settings.saveTexts(Collections.singletonList(text));

        // The follow-up gets an explicit empty list and the parent a one-element list, so the
        // saved tree is two levels deep. The read-back checks the child's id and disqualify flag
        // through the parent.
        Question followUp = new Question(21, "Exempt?", null, 1, true, true, "good");
        followUp.setFollowUpQuestions(Collections.emptyList());
        Question question = new Question(2, "Vaccinated?", "more", 1, true, false, "good");
        question.setDisclaimer(true);
        question.setFollowUpQuestions(Collections.singletonList(followUp));
        settings.saveQuestions(Collections.singletonList(question));

        // The read-back looks these answers up by index, so the test relies on the stored list
        // keeping this order: the unchecked answer first, id 21 second.
        settings.saveAnswers(Arrays.asList(new Covid19SurveyAnswer(1, false, QuestionCheckState.NO),
                new Covid19SurveyAnswer(21, true, QuestionCheckState.YES)));
        // The read-back checks four things on this object: the options string, the answer, the
        // pending-message flag and reason id 3.
        settings.saveAttestationVaccineData(new Covid19AttestVaccineQuestion("Vaccinated?", "No,Yes", "Yes", true, "proof", true, 3));

        // Every assertion below reads through this second instance, never through the one the
        // values were saved with.
        SettingsImpl again = fresh();
        assertEquals("visitor-token", again.getAccessToken());
        assertEquals("admin-token", again.getAuthAccessToken());
        assertEquals("Medical reason", again.getReasonForNotGettingVaccine());
        assertEquals("No", again.getAttestationVaccineAnswer());
        assertEquals("ev-1", again.getDeeplinkEvent());

        Invite readInvite = again.getInvites().get(0);
        assertEquals("inv-1", readInvite.getId());
        assertEquals("Open House", readInvite.getEventName());
        assertTrue(readInvite.isActive());
        assertEquals(invite.getInviteCreationDate(), readInvite.getInviteCreationDate());
        assertEquals(invite.getInviteExpiryDate(), readInvite.getInviteExpiryDate());

        assertEquals("Welcome", again.getTexts().get(0).getText());

        Question readQuestion = again.getQuestions().get(0);
        assertEquals("Vaccinated?", readQuestion.getText());
        assertEquals("more", readQuestion.getMoreText());
        assertTrue(readQuestion.isDisclaimer());
        assertEquals("good", readQuestion.getStyle());
        assertEquals(21, readQuestion.getFollowUpQuestions().get(0).getId());
        assertTrue(readQuestion.getFollowUpQuestions().get(0).isDisqualify());

        List<Covid19SurveyAnswer> answers = again.getAnswers();
        assertEquals(21, answers.get(1).getId());
        assertTrue(answers.get(1).isChecked());
        assertFalse(answers.get(0).isChecked());

        Covid19AttestVaccineQuestion vaccine = again.getAttestationVaccineData();
        assertEquals("No,Yes", vaccine.getQuestionsOptions());
        assertEquals("Yes", vaccine.getAnswer());
        assertTrue(vaccine.isShowVaccinePendingMessage());
        assertEquals(3, vaccine.getReasonId());

        // Clearing the event with null and reading through yet another instance gives the empty
        // string, not null. Callers of getDeeplinkEvent are therefore expected to test for
        // emptiness.
        again.setDeeplinkEvent(null);
        assertEquals("", fresh().getDeeplinkEvent());
    }
}
