/*
 * Maps lists of questions between domain and DTO form by calling QuestionDtoMapper on each
 * element. That mapper calls back here for follow-up lists, so a whole question tree gets
 * converted.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.presentation.dto.QuestionDto;

import java.util.ArrayList;
import java.util.List;

public class QuestionDtoListMapper {

    /**
     * The input must be a non-null list, because this direction has no null guard.
     */
    public static List<QuestionDto> mapFrom(List<Question> list){
        List<QuestionDto> questions = new ArrayList<>();
        for (Question question : list){
            questions.add(QuestionDtoMapper.map(question));
        }
        return questions;
    }

    /**
     * A null list, as in a DTO whose JSON had no followUpQuestions, yields an empty list, so leaf
     * questions end up with empty follow-up lists in the domain.
     */
    public static List<Question> mapTo(List<QuestionDto> list){
        List<Question> questions = new ArrayList<>();
        if (list!=null) {
            for (QuestionDto question : list) {
                questions.add(QuestionDtoMapper.map(question));
            }
        }
        return questions;
    }
}
