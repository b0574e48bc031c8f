package edu.mit.timtickets.core.presentation.attestation;

public interface Covid19SurveyQuestionEvents
{
    //this function enables the Submit button based on all survey questions being answered
    public void enableSubmitBtn();
    public void submitClick(boolean anyYesAnswer);
}
