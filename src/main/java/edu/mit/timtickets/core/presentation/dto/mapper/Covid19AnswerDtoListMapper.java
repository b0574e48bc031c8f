/*
 * Converts whole lists of survey answers between DTO and domain form, passing each element to the
 * matching Covid19SurveyDtoMapper.mapAnswer overload.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.presentation.dto.Covid19SurveyAnswerDto;

import java.util.ArrayList;
import java.util.List;

public class Covid19AnswerDtoListMapper {

    /**
     * Returns a new list in the same order, and empty input gives an empty list. Each id string
     * goes through Integer.parseInt, so one non-numeric id throws NumberFormatException and no
     * list is returned.
     */
    public static List<Covid19SurveyAnswer> mapTo(List<Covid19SurveyAnswerDto> answers){
        List<Covid19SurveyAnswer> covid19SurveyAnswers = new ArrayList<>();
        for (Covid19SurveyAnswerDto answer : answers){
            covid19SurveyAnswers.add(Covid19SurveyDtoMapper.mapAnswer(answer));
        }
        return covid19SurveyAnswers;
    }

    /**
     * Inverse of mapTo. The element type Covid19SurveyAnswer makes the compiler pick the
     * domain-to-DTO mapAnswer overload.
     */
    public static List<Covid19SurveyAnswerDto> mapFrom(List<Covid19SurveyAnswer> answers){
        List<Covid19SurveyAnswerDto> covid19SurveyAnswerDtos = new ArrayList<>();
        for (Covid19SurveyAnswer answer : answers){
            covid19SurveyAnswerDtos.add(Covid19SurveyDtoMapper.mapAnswer(answer));
        }
        return covid19SurveyAnswerDtos;
    }

}
