/*
 * Copies one question between domain and DTO form field by field, then recurses through
 * QuestionDtoListMapper for the follow-up questions. Recursion stops at questions whose follow-up
 * list is empty, or null on the DTO side.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.presentation.dto.QuestionDto;

public class QuestionDtoMapper {

    public static QuestionDto map(Question question){
        QuestionDto dto = new QuestionDto();
        dto.setId(question.getId());
        dto.setText(question.getText());
        dto.setMoreText(question.getMoreText());
        dto.setPage(question.getPage());
        dto.setRequired(question.isRequired());
        dto.setDisqualify(question.isDisqualify());
        dto.setDisclaimer(question.isDisclaimer());
        dto.setStyle(question.getStyle());
        // This direction iterates the domain follow-up list directly, so a domain question must
        // return a non-null list even when it is a leaf.
        dto.setFollowUpQuestions(QuestionDtoListMapper.mapFrom(question.getFollowUpQuestions()));
        return dto;
    }

    public static Question map(QuestionDto questionDto){
        Question question = new Question();
        question.setId(questionDto.getId());
        question.setText(questionDto.getText());
        question.setMoreText(questionDto.getMoreText());
        question.setPage(questionDto.getPage());
        question.setRequired(questionDto.isRequired());
        question.setDisqualify(questionDto.isDisqualify());
        question.setDisclaimer(questionDto.isDisclaimer());
        question.setStyle(questionDto.getStyle());
        // A DTO with two follow-ups that have none of their own produces three domain Question
        // objects, and the two leaves get empty lists rather than null.
        question.setFollowUpQuestions(QuestionDtoListMapper.mapTo(questionDto.getFollowUpQuestions()));
        return question;
    }
}
