/*
 * Wraps the list of survey answers sent as the answers JSON array. The list starts empty, so
 * callers can add to getAnswers() without a null check, though setAnswers can replace it with any
 * list, including null.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Covid19SurveyRequestDto {

    @JsonProperty("answers")
    private List<Covid19SurveyAnswerDto> answers;

    public Covid19SurveyRequestDto(){
        this.answers = new ArrayList<>();
    }

    public List<Covid19SurveyAnswerDto> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Covid19SurveyAnswerDto> answers) {
        this.answers = answers;
    }

    @Override
    public String toString() {
        return "Covid19SurveyRequestDto{" +
                "answers=" + answers +
                '}';
    }
}
