/*
 * Drives the VisitorApi that ApiService builds on Robolectric's application through the vaccine
 * calls. It reads the not-eligible reasons and the question, posts an answer and reads it back. It
 * also checks how refused calls come back: with an expired token and with an unknown one.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.mit.timtickets.AppTestBase;
import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.AppContext;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReasonReponse;
import edu.mit.timtickets.core.domain.api.ApiResponseBase;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.domain.api.VisitorApi;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionPost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The vaccine attestation calls.
 */
public class VaccineApiTest extends AppTestBase {
    private VisitorApi api;

    @Before
    public void client() {
        // AppContext gets the application first, then ApiService is built on the same application.
        // JUnit runs this before each test, so each test starts with a new client.
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        api = new ApiService(RuntimeEnvironment.getApplication()).getVisitorApi();
    }

    @Test
    public void reasonsQuestionAndAnswer() {
        // The token is set on the client once; none of the calls below takes a token argument.
        api.setToken("tok-ada");
        VaccineNotEligibleReasonReponse reasons = api.getVaccineNotEligibleReason();
        assertEquals(5, reasons.getVaccineNotEligibleReasons().size());
        assertEquals("Medical reason", reasons.getVaccineNotEligibleReasons().get(1).getReason());

        Covid19AttestVaccineQuestion question = api.getAttestVaccineQuestions().getAttestVaccineQuestions();
        assertEquals("No,Yes,Partially", question.getQuestionsOptions());
        assertTrue(question.isShowQuestion());

        Covid19AttestVaccineQuestionPost post = new Covid19AttestVaccineQuestionPost();
        post.setAnswer("No");
        post.setReason("Medical reason");
        // The post is expected to report SUCCESS with HTTP 201, so ApiResponseBase carries both
        // the status and the raw code.
        ApiResponseBase posted = api.postAttestVaccineQuestions(post);
        assertEquals(ApiResponseStatus.SUCCESS, posted.getStatus());
        assertEquals(201, posted.getHttpCode());

        // Reading the question again after the post shows the posted answer and reason id 2 for
        // the posted reason text. That reason sat at index 1 of the list, so the reason id and the
        // list index are different numbers.
        Covid19AttestVaccineQuestion answered = api.getAttestVaccineQuestions().getAttestVaccineQuestions();
        assertEquals("No", answered.getAnswer());
        assertEquals(2, answered.getReasonId());
    }

    @Test
    public void refusedCallsAreErrorsWithTheServersMessage() {
        // An expired token does not throw: the response comes back with status ERROR and its
        // token-expired flag set.
        api.setToken("tok-expired");
        VaccineNotEligibleReasonReponse reasons = api.getVaccineNotEligibleReason();
        assertEquals(ApiResponseStatus.ERROR, reasons.getStatus());
        assertTrue(reasons.isTokenExpired());

        // An unknown token also gives ERROR, and the server's message text reaches getErrorMessage
        // unchanged.
        api.setToken("not-a-token");
        ApiResponseBase posted = api.postAttestVaccineQuestions(new Covid19AttestVaccineQuestionPost());
        assertEquals(ApiResponseStatus.ERROR, posted.getStatus());
        assertEquals("Unauthorized", posted.getErrorMessage());
    }
}
