package edu.mit.timtickets.core.presentation.attestation;

public interface Covid19SurveyQuestionEvents
{
    //this function enables the Submit button based on all survey questions being answered
    public void enableSubmitBtn();
    /**
     * Callers pass true when any top-level question is answered YES.
     */
    public void submitClick(boolean allNoAnswers);
}
