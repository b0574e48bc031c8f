/*
 * Response object carrying one Covid19AttestVaccineQuestion alongside the inherited
 * ApiResponseBase fields. The payload stays null until setAttestVaccineQuestions is called.
 */
package edu.mit.timtickets.core.domain.attestation;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class Covid19AttestVaccineQuestionReponse extends ApiResponseBase {
    private Covid19AttestVaccineQuestion attestVaccineQuestions;


    public Covid19AttestVaccineQuestionReponse() {
    }

    public Covid19AttestVaccineQuestion getAttestVaccineQuestions() {
        return attestVaccineQuestions;
    }

    public void setAttestVaccineQuestions(Covid19AttestVaccineQuestion attestVaccineQuestions) {
        this.attestVaccineQuestions = attestVaccineQuestions;
    }

    /**
     * The nested question prints through its own toString, and the base class text follows the
     * closing brace.
     */
    @Override
    public String toString() {
        return "Covid19AttestVaccineQuestionReponse{" +
                "attestVaccineQuestions=" + attestVaccineQuestions +
                '}' + super.toString();
    }
}
