/*
 * Jackson maps the questions array onto a list of QuestionDto and skips any other keys; an absent
 * array leaves the list null rather than empty.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Body of the questions call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttestationDto {

    @JsonProperty("questions")
    private List<QuestionDto> questions;

    public List<QuestionDto> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDto> questions) {
        this.questions = questions;
    }
}
