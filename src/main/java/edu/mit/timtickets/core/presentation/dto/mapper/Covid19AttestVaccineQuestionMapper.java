/*
 * Copies a vaccine attestation question between its DTO and domain forms in both directions. The
 * seven fields are copied one at a time, with no conversion or defaults.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.presentation.dto.Covid19AttestVaccineQuestionDto;

public class Covid19AttestVaccineQuestionMapper {

    /**
     * Builds the DTO through its no-argument constructor and then overwrites every field,
     * including reasonId, so the constructor's 0 never survives. A null question throws
     * NullPointerException at the first getter.
     */
    public static Covid19AttestVaccineQuestionDto map(Covid19AttestVaccineQuestion question){
        Covid19AttestVaccineQuestionDto dto = new Covid19AttestVaccineQuestionDto();
        dto.setQuestionsText(question.getQuestionsText());
        dto.setQuestionsOptions(question.getQuestionsOptions());
        dto.setAnswer(question.getAnswer());
        dto.setShowQuestion(question.isShowQuestion());
        dto.setVaccineProofByMessage(question.getVaccineProofByMessage());
        dto.setShowVaccinePendingMessage(question.isShowVaccinePendingMessage());
        dto.setReasonId(question.getReasonId());
        return dto;
    }

    /**
     * The overload is chosen by the argument's static type. A field added to both classes must be
     * copied here and in the method above, or it is dropped without error.
     */
    public static Covid19AttestVaccineQuestion map(Covid19AttestVaccineQuestionDto dto){
        Covid19AttestVaccineQuestion question = new Covid19AttestVaccineQuestion();
        question.setQuestionsText(dto.getQuestionsText());
        question.setQuestionsOptions(dto.getQuestionsOptions());
        question.setAnswer(dto.getAnswer());
        question.setShowQuestion(dto.isShowQuestion());
        question.setVaccineProofByMessage(dto.getVaccineProofByMessage());
        question.setShowVaccinePendingMessage(dto.isShowVaccinePendingMessage());
        question.setReasonId(dto.getReasonId());
        return question;
    }


}
