/*
 * Pins down the answer rules on Question and Covid19SurveyAnswer with plain JUnit, without an
 * Android runtime. Each case builds a question from a style ("good" or "bad"), a disqualify flag,
 * a check state and optional follow-ups. It then asserts completion, disqualification or
 * acceptability on it.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.domain.attestation.QuestionCheckState;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The survey rules the attestation rests on.
 */
public class SurveyRulesTest {

    /**
     * Every question and follow-up built here has id 1 and the same text; only style, disqualify
     * flag, state and follow-ups vary between cases.
     */
    private static Question question(String style, boolean disqualify, QuestionCheckState state, Question... followUps) {
        Question question = new Question(1, "q", null, 1, true, disqualify, style);
        question.setState(state);
        question.setFollowUpQuestions(Arrays.asList(followUps));
        return question;
    }

    @Test
    public void completion() {
        // A question without follow-ups counts as completed once answered YES, for either style,
        // and not while its state is NONE.
        assertFalse(question("bad", true, QuestionCheckState.NONE).isCompleted());
        assertTrue(question("bad", true, QuestionCheckState.YES).isCompleted());
        assertTrue(question("good", false, QuestionCheckState.YES).isCompleted());
        // "no" to a good question needs all its follow-ups answered
        assertFalse(question("good", false, QuestionCheckState.NO,
                question("good", true, QuestionCheckState.YES), question("good", true, QuestionCheckState.NONE)).isCompleted());
        // With every follow-up answered, even with NO, a good question answered NO is complete. In
        // the case just above, one NONE follow-up kept it incomplete.
        assertTrue(question("good", false, QuestionCheckState.NO,
                question("good", true, QuestionCheckState.NO)).isCompleted());
        // Once marked as a disclaimer, a good question answered NO with no follow-ups is expected
        // to stay incomplete.
        Question disclaimer = question("good", true, QuestionCheckState.NO);
        disclaimer.setDisclaimer(true);
        assertFalse(disclaimer.isCompleted());
    }

    @Test
    public void disqualification() {
        // Without follow-ups, only YES to a bad question carrying the disqualify flag
        // disqualifies. The acceptable answer (NO to bad, YES to good) or a cleared flag does not.
        assertFalse(question("bad", true, QuestionCheckState.NO).willDisqualify());
        assertFalse(question("good", true, QuestionCheckState.YES).willDisqualify());
        assertTrue(question("bad", true, QuestionCheckState.YES).willDisqualify());
        assertFalse(question("bad", false, QuestionCheckState.YES).willDisqualify());
        // an unacceptable answer defers to the follow-ups
        assertFalse(question("good", true, QuestionCheckState.NO,
                question("good", true, QuestionCheckState.YES)).willDisqualify());
        // With follow-ups, the parent's own flag is not what decides. Here the flag is false, yet
        // the bad follow-up answered YES disqualifies. In the case above, a true flag with only an
        // acceptable follow-up did not.
        assertTrue(question("good", false, QuestionCheckState.NO,
                question("good", true, QuestionCheckState.YES), question("bad", true, QuestionCheckState.YES)).willDisqualify());
    }

    @Test
    public void acceptableAnswers() {
        // Acceptable means NO for a bad question and YES for a good one, with the style matched
        // regardless of case. THIRD on a good question and NONE on a bad one are not acceptable.
        assertTrue(question("bad", true, QuestionCheckState.NO).isAcceptableAnswer());
        assertTrue(question("GOOD", true, QuestionCheckState.YES).isAcceptableAnswer());
        assertFalse(question("good", true, QuestionCheckState.THIRD).isAcceptableAnswer());
        assertFalse(question("bad", true, QuestionCheckState.NONE).isAcceptableAnswer());
    }

    @Test
    public void answerDisqualification() {
        // The same idea on a stored answer: NO to a good question and THIRD to a bad one
        // disqualify, while YES to good and NO to bad do not.
        assertFalse(new Covid19SurveyAnswer(1, true, QuestionCheckState.YES, true, "good").isDisqualifying());
        assertTrue(new Covid19SurveyAnswer(1, false, QuestionCheckState.NO, true, "good").isDisqualifying());
        assertFalse(new Covid19SurveyAnswer(1, false, QuestionCheckState.NO, true, "bad").isDisqualifying());
        assertTrue(new Covid19SurveyAnswer(1, false, QuestionCheckState.THIRD, true, "bad").isDisqualifying());
        // An answer marked as depending on its sub-questions does not disqualify by itself, even
        // in the NO-to-good case that disqualified just above.
        Covid19SurveyAnswer parent = new Covid19SurveyAnswer(1, false, QuestionCheckState.NO, true, "good");
        parent.setDependsOnSubQuestion(true);
        assertFalse(parent.isDisqualifying());
    }
}
