/*
 * Pairs a Covid19AttestVaccineQuestionPost payload with the fields inherited from ApiResponseBase,
 * as a mutable response object.
 */
package edu.mit.timtickets.core.domain.attestation;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class Covid19AttestVaccineQuestionPostResponse extends ApiResponseBase {
    private Covid19AttestVaccineQuestionPost attestVaccineQuestionsPost;


    public Covid19AttestVaccineQuestionPostResponse() {
    }

    public Covid19AttestVaccineQuestionPost getAttestVaccineQuestionsPost() {
        return attestVaccineQuestionsPost;
    }

    public void setAttestVaccineQuestionsPost(Covid19AttestVaccineQuestionPost attestVaccineQuestionsPost) {
        this.attestVaccineQuestionsPost = attestVaccineQuestionsPost;
    }

    /**
     * Appends the base class text after the closing brace, so the output shows this object's field
     * first and then the ApiResponseBase representation.
     */
    @Override
    public String toString() {
        return "Covid19AttestVaccineQuestionPostResponse{" +
                "attestVaccineQuestionsPost=" + attestVaccineQuestionsPost +
                '}' + super.toString();
    }
}
