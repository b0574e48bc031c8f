/*
 * Wraps the answers JSON array of a survey request for the mappers in this package. Unlike the
 * type of the same name in the dto package, it ignores unknown JSON keys. The list starts empty,
 * so Covid19SurveyDtoMapper can append to getAnswers() directly.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import edu.mit.timtickets.core.presentation.dto.Covid19SurveyAnswerDto;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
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
