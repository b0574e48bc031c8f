/*
 * Declares the visitor service calls. They cover reading and updating the visitor; listing,
 * creating, re-sending, updating and deleting invites; creating and verifying one-time codes; and
 * the access QR code, waivers, map and texts. COVID-19 attestation questions, vaccine reasons and
 * survey posts are also covered. No method declares a checked exception, so failures reach callers
 * through the returned object or an unchecked exception.
 */
package edu.mit.timtickets.core.domain.api;

import edu.mit.timtickets.core.domain.AccessQrCodeResponse;
import edu.mit.timtickets.core.domain.CreateInvite;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.InviteListResponse;
import edu.mit.timtickets.core.domain.InviteResponse;
import edu.mit.timtickets.core.domain.Otp;
import edu.mit.timtickets.core.domain.OtpResponse;
import edu.mit.timtickets.core.domain.TestToken;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReasonReponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorMapResponse;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.WaiverResponse;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionPost;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionReponse;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyRequest;
import edu.mit.timtickets.core.domain.attestation.QuestionResponse;

public interface VisitorApi {
    void setToken(String token);

    VisitorResponse getVisitor();

    InviteResponse getVisitorInvites(boolean forceRefresh);

    VisitorResponse updateVisitor(Visitor visitor);

    OtpResponse createOtp(Otp otp);

    OtpResponse verifyOtp(Otp otp);

    TestToken getTestToken(String inviteId);

    AccessQrCodeResponse getAccessQrCode();

    WaiverResponse getWaivers();

    InviteResponse updateInviteVisitor(Invite invite);

    VisitorMapResponse getVisitorMap();

    InviteResponse postNewInvite(CreateInvite newInvite);

    InviteListResponse getAdminInvites();

    /**
     * Deletes return only the base response, as postSurvey and postAttestVaccineQuestions do, so
     * callers get just the code, status and error fields.
     */
    ApiResponseBase deleteInvite(String invitedVisitorId);

    TextResponse getTexts(boolean forceRefresh);

    InviteResponse sendReInvite(Invite invite, boolean resendInvite);

    QuestionResponse getAttestationQuestions();

    ApiResponseBase postSurvey(Covid19SurveyRequest surveyRequest);

    VaccineNotEligibleReasonReponse getVaccineNotEligibleReason();

    Covid19AttestVaccineQuestionReponse getAttestVaccineQuestions();

    ApiResponseBase postAttestVaccineQuestions(Covid19AttestVaccineQuestionPost attestationPost);
}
