/*
 * Converts single survey answers and whole survey requests between domain and DTO forms. The
 * request methods loop over the answers and reuse mapAnswer, so the id conversion lives in one
 * place: the DTO carries the id as a string and the domain object as a number.
 */
package edu.mit.timtickets.core.presentation.dto.mapper;

import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyRequest;
import edu.mit.timtickets.core.presentation.dto.Covid19SurveyAnswerDto;

public class Covid19SurveyDtoMapper {

    private static final String TAG = "edu.mit.timtickets.core.presentation.dto.mapper.Covid19SurveyDtoMapper";

    public static Covid19SurveyAnswer mapAnswer(Covid19SurveyAnswerDto answerDto){
        Covid19SurveyAnswer answer = new Covid19SurveyAnswer();
        // Integer.parseInt accepts only an optional sign followed by digits, so "7" becomes 7,
        // while "", " 7" or a null id throw NumberFormatException.
        answer.setId(Integer.parseInt(answerDto.getId()));
        answer.setChecked(answerDto.isChecked());
        return answer;
    }

    public static Covid19SurveyAnswerDto mapAnswer(Covid19SurveyAnswer answer){
        Covid19SurveyAnswerDto answerDto = new Covid19SurveyAnswerDto();
        // Concatenating with an empty string turns the number into its decimal text, so 7 becomes
        // "7", which the overload above parses back.
        answerDto.setId(""+answer.getId());
        answerDto.setChecked(answer.isChecked());
        return answerDto;
    }

    /**
     * Covid19SurveyRequestDto here resolves to the class in this mapper package, not the one in
     * the dto package. Answers are appended in order to the list its constructor creates.
     */
    public static Covid19SurveyRequestDto mapRequest(Covid19SurveyRequest request) {
        Covid19SurveyRequestDto dto = new Covid19SurveyRequestDto();
        for (Covid19SurveyAnswer answer: request.getAnswers()){
            dto.getAnswers().add(mapAnswer(answer));
        }
        return dto;
    }

    public static Covid19SurveyRequest mapRequest(Covid19SurveyRequestDto dto) {
        Covid19SurveyRequest request = new Covid19SurveyRequest();
        for (Covid19SurveyAnswerDto answerDto: dto.getAnswers()){
            request.getAnswers().add(mapAnswer(answerDto));
        }
        return request;
    }
}
