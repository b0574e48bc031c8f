package edu.mit.timtickets.core.domain.attestation;

/**
 * Body of the vaccine answer post: the answer and the reason for not being vaccinated.
 */
public class Covid19AttestVaccineQuestionPost {
    private String answer;
    private String reason;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "Covid19AttestVaccineQuestionPost{" +
                "answer='" + answer + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
