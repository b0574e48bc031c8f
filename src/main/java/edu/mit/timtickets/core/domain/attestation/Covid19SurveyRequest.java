/*
 * Collects the Covid19SurveyAnswer entries submitted together as one survey.
 */
package edu.mit.timtickets.core.domain.attestation;

import java.util.ArrayList;
import java.util.List;

public class Covid19SurveyRequest {
    /**
     * Starts as an empty list, so getAnswers is non-null until setAnswers replaces it. The getter
     * returns this same list, not a copy.
     */
    private List<Covid19SurveyAnswer> answers = new ArrayList<>();

    public List<Covid19SurveyAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Covid19SurveyAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public String toString() {
        return "Covid19SurveyRequest{\n" +
                ",                             answers=" + answers +
                '}';
    }
}
