/*
 * Carries one vaccination attestation question between JSON and the app. Jackson binds each field
 * to a snake_case key, and Covid19AttestVaccineQuestionMapper copies the fields to and from the
 * domain question one by one. toString prints every field. No value is checked or derived, so the
 * object holds whatever the JSON or the caller put in.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in the incoming JSON that match no annotated field are skipped instead of making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Covid19AttestVaccineQuestionDto {

    /**
     * The JSON key is singular while the Java field and accessors use the plural questionsText, so
     * renaming either side changes the wire format.
     */
    @JsonProperty("question_text")
    private String questionsText;
    @JsonProperty("question_options")
    private String questionsOptions;
    @JsonProperty("answer")
    private String answer;
    @JsonProperty("show_question")
    private boolean showQuestion;
    @JsonProperty("vaccine_proof_by_message")
    private String vaccineProofByMessage;
    @JsonProperty("show_vaccine_proof_pending_message")
    private boolean showVaccinePendingMessage;

    /**
     * Numeric reason code passed through unchanged; a no-argument instance holds 0 until JSON or a
     * setter supplies another value.
     */
    @JsonProperty("reason_id")
    private int reasonId;

    /**
     * Jackson and the mapper both start from this constructor and fill fields afterwards; strings
     * start as null and booleans as false.
     */
    public Covid19AttestVaccineQuestionDto() {
        this.reasonId = 0;
    }

    /**
     * Sets all seven fields at once, taking the arguments in the same order as the field
     * declarations.
     */
    public Covid19AttestVaccineQuestionDto(String questionsText, String questionsOptions,
                                           String answer, boolean showQuestion,
                                           String vaccineProofByMessage,
                                           boolean showVaccinePendingMessage,
                                           int reasonId) {
        this.questionsText = questionsText;
        this.questionsOptions = questionsOptions;
        this.answer = answer;
        this.showQuestion = showQuestion;
        this.vaccineProofByMessage = vaccineProofByMessage;
        this.showVaccinePendingMessage = showVaccinePendingMessage;
        this.reasonId = reasonId;
    }

    public String getQuestionsText() {
        return questionsText;
    }

    public void setQuestionsText(String questionsText) {
        this.questionsText = questionsText;
    }

    public String getQuestionsOptions() {
        return questionsOptions;
    }

    public void setQuestionsOptions(String questionsOptions) {
        this.questionsOptions = questionsOptions;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isShowQuestion() {
        return showQuestion;
    }

    public void setShowQuestion(boolean showQuestion) {
        this.showQuestion = showQuestion;
    }

    public String getVaccineProofByMessage() {
        return vaccineProofByMessage;
    }

    public void setVaccineProofByMessage(String vaccineProofByMessage) {
        this.vaccineProofByMessage = vaccineProofByMessage;
    }

    public boolean isShowVaccinePendingMessage() {
        return showVaccinePendingMessage;
    }

    public void setShowVaccinePendingMessage(boolean showVaccinePendingMessage) {
        this.showVaccinePendingMessage = showVaccinePendingMessage;
    }

    public int getReasonId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    /**
     * Strings are wrapped in single quotes and unset ones print as null, so a missing answer shows
     * as answer='null'.
     */
    @Override
    public String toString() {
        return "Covid19AttestVaccineQuestionDto{" +
                "questionsText='" + questionsText + '\'' +
                ", questionsOptions='" + questionsOptions + '\'' +
                ", answer='" + answer + '\'' +
                ", showQuestion=" + showQuestion +
                ", vaccineProofByMessage='" + vaccineProofByMessage + '\'' +
                ", showVaccinePendingMessage=" + showVaccinePendingMessage +
                ", reasonId=" + reasonId +
                '}';
    }
}
