/*
 * Holds one vaccine attestation question as a mutable data object: the question and its options as
 * single strings, the chosen answer, two display flags, a proof-by message and an integer reason
 * id. It has no logic of its own. Values arrive either through the all-fields constructor or
 * through the no-argument constructor followed by setters, and Covid19AttestVaccineQuestionReponse
 * carries one instance.
 */
package edu.mit.timtickets.core.domain.attestation;

public class Covid19AttestVaccineQuestion {
    private String questionsText;
    /**
     * The options are kept as one String rather than a list, so any splitting into separate
     * choices happens outside this class.
     */
    private String questionsOptions;
    private String answer;
    private boolean showQuestion;
    private String vaccineProofByMessage;
    private boolean showVaccinePendingMessage;
    private int reasonId;

    /**
     * Leaves every field at its Java default: strings null, flags false and reasonId 0.
     */
    public Covid19AttestVaccineQuestion() {
    }

    /**
     * The compiler cannot catch swapped arguments of the same type, so strings and booleans passed
     * in the wrong order would be stored in the wrong fields without any error.
     */
    public Covid19AttestVaccineQuestion(String questionsText, String questionsOptions, String answer, boolean showQuestion, String vaccineProofByMessage, boolean showVaccinePendingMessage, int reasonId) {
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
     * String fields are wrapped in single quotes and booleans and reasonId are not, so a null
     * string prints as 'null'.
     */
    @Override
    public String toString() {
        return "Covid19AttestVaccineQuestion{" +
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
