/*
 * Calls the visitor web service over HTTP. It fetches a token, texts, questions, waivers, invites,
 * a map, an access QR code and visitor data, and it posts surveys, vaccine answers, invites, OTPs
 * and visitor updates. Each public method builds its URL from settings.getBaseUrl() plus basePath,
 * opens a connection through httpHelper and sets an Authorization header from settings. It then
 * fills a response object with a status, the HTTP code and the raw body, and parses that body with
 * the helper's Jackson ObjectMapper when the expected code comes back. Settings is the shared
 * state: it holds two tokens, the cached texts and invites, and any token the server hands back.
 * Five methods call themselves again when the server reports an expired token and settings
 * succeeds in refreshing it.
 */
package edu.mit.timtickets.core.infrastructure;

import android.content.Context;
import android.util.Log;

import edu.mit.timtickets.core.domain.AccessQrCodeResponse;
import edu.mit.timtickets.core.domain.CreateInvite;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.InviteListResponse;
import edu.mit.timtickets.core.domain.InviteResponse;
import edu.mit.timtickets.core.domain.Otp;
import edu.mit.timtickets.core.domain.OtpResponse;
import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.domain.TestToken;
import edu.mit.timtickets.core.domain.Text;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReason;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReasonReponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.VisitorMapResponse;
import edu.mit.timtickets.core.domain.VisitorResponse;
import edu.mit.timtickets.core.domain.WaiverResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseBase;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.domain.api.HttpHelper;
import edu.mit.timtickets.core.domain.api.VisitorApi;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionPost;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionReponse;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyRequest;
import edu.mit.timtickets.core.domain.attestation.QuestionResponse;
import edu.mit.timtickets.core.presentation.dto.AttestationDto;
import edu.mit.timtickets.core.presentation.dto.Covid19AttestVaccineQuestionDto;
import edu.mit.timtickets.core.presentation.dto.InviteDto;
import edu.mit.timtickets.core.presentation.dto.TestTokenDto;
import edu.mit.timtickets.core.presentation.dto.TextDto;
import edu.mit.timtickets.core.presentation.dto.WaiverDto;
import edu.mit.timtickets.core.presentation.dto.mapper.Covid19AttestVaccineQuestionMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.Covid19SurveyDtoMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.Covid19SurveyRequestDto;
import edu.mit.timtickets.core.presentation.dto.mapper.InviteMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.QuestionDtoListMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.TextsMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.WaiverDtoListMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Each public method opens its own connection and keeps no per-call state in fields. Calls affect
 * one another only through the tokens and caches held in settings. Failures of the caught
 * exception types are reported in the returned object's status instead of being thrown.
 */
public class VisitorApiImpl implements VisitorApi {
    /**
     * Log tag for every Log.d, Log.v and Log.e call below. It is the fully qualified class name.
     */
    private static final String TAG = VisitorApiImpl.class.getName();
    private final Context ctx;
    /**
     * Builds connections, writes request bodies, reads response text, fills error fields and
     * supplies the ObjectMapper used for every JSON parse in this class.
     */
    private final HttpHelper httpHelper;
    /**
     * Supplies the base URL, the visitor access token, the separate auth access token and the
     * cached texts and invites. Several methods write tokens or caches back into it, so later
     * calls see what earlier calls stored.
     */
    private final Settings settings;
    /**
     * Prefixed to every resource path. For example, the texts call goes to the base URL followed
     * by /visitor-v1/texts.
     */
    private final String basePath = "/visitor-v1";

    /**
     * Only the helper is built here. Every URL and token is read from settings at call time, so a
     * changed base URL or token applies to the next request without rebuilding this object.
     */
    public VisitorApiImpl(Context ctx, Settings settings) {
        this.ctx = ctx;
        this.httpHelper = new HttpHelper(ctx);
        this.settings = settings;
    }

    @Override
    public void setToken(String token) {
        // Replaces the stored visitor access token that every later call sending
        // settings.getAccessToken() will use.
        settings.saveAccessToken(token);
    }

    /**
     * Obtains a visitor token for an invite. This call sends no Authorization header because it is
     * the call that produces the token.
     */
    @Override
    public TestToken getTestToken(String inviteId) {
        TestToken token = new TestToken();
        // The inviteId is formatted into the query string exactly as given. For id abc the URL
        // ends in /visitor-v1/test/token?inviteId=abc.
        String url = String.format("%s%s/test/token?inviteId=%s", settings.getBaseUrl(), basePath, inviteId);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            // A ProtocolException here comes from the helper rejecting the request setup. The
            // response then carries only HTTP_PROTOCOL_ERROR, with no HTTP code or body.
            conn = httpHelper.getHttpConnection(url,"GET");

        } catch (ProtocolException e) {
            token.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return token;
        }

        try {
            // SUCCESS means the round trip completed. Whether the server accepted the request is
            // decided by the HTTP code that follows, so callers must check both.
            token.setStatus(ApiResponseStatus.SUCCESS);
            token.setHttpCode(conn.getResponseCode());
            token.setBodyRaw(httpHelper.getResponseText(conn));
            if (token.getHttpCode() == HttpURLConnection.HTTP_OK) {
                TestTokenDto res = httpHelper.getObjectMapper().readValue(token.getBodyRaw(),
                        TestTokenDto.class);
                token.setToken(res.getToken());
                // Stored before returning, so every later call that reads
                // settings.getAccessToken() sends this token without the caller doing anything.
                settings.saveAccessToken(token.getToken());
                Log.d(TAG, "Token received");
            } else {
                // Any non-200 code, including other 2xx codes, is handed to the helper to fill the
                // error fields. The token stays unset in that case.
                httpHelper.setErrorResponse(token);
            }
            return token;
        } catch (IOException e) {
            // Jackson's parse exceptions are IOExceptions, so a 200 reply with an unparsable body
            // also ends up here as CONNECTION_ERROR.
            token.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            token.setErrorMessage(e.getMessage());
            return token;
        }
    }

    /**
     * Returns the cached texts unless forceRefresh is true or nothing is cached. Otherwise it
     * downloads them and refreshes the cache.
     */
    @Override
    public TextResponse getTexts(boolean forceRefresh) {
        TextResponse textResponse = new TextResponse();

        if (!forceRefresh) {
            List<Text> texts = settings.getTexts();
            // Only null counts as a cache miss. A saved empty list is returned as a SUCCESS
            // without any request.
            if (texts != null) {
                textResponse.setTextList(texts);
                textResponse.setStatus(ApiResponseStatus.SUCCESS);
                return textResponse;
            }
        }

        String url = String.format("%s%s/texts", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "GET");
            // The stored token is sent as the whole header value. No scheme prefix is added here.
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            textResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return textResponse;
        }

        try {
            textResponse.setStatus(ApiResponseStatus.SUCCESS);
            textResponse.setHttpCode(conn.getResponseCode());
            textResponse.setBodyRaw(httpHelper.getResponseText(conn));
            // Runs before the body is parsed, so a rotated token is stored even when the status
            // code is an error or parsing later fails.
            checkRefreshAuth(conn.getHeaderFields());
            if (textResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, textResponse.getBodyRaw());
                // The collection type tells Jackson to build a List of TextDto. A plain List.class
                // would yield generic maps instead.
                List<TextDto> texts = httpHelper.getObjectMapper()
                        .readValue(
                                textResponse.getBodyRaw(),
                                httpHelper.getObjectMapper().getTypeFactory().constructCollectionType(
                                        List.class, TextDto.class
                                )
                        );
                List<Text> textList = TextsMapper.mapToList(texts);
                textResponse.setTextList(textList);
                // The cache is rewritten only after a 200 and a successful parse. Errors leave the
                // previously saved texts in place for the next non-forced call.
                settings.saveTexts(textList);
            } else {
                httpHelper.setErrorResponse(textResponse);
            }
            return textResponse;
        } catch (IOException e) {
            textResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            textResponse.setErrorMessage(e.getMessage());
            return textResponse;
        }
    }

    /**
     * Posts the vaccine answer and reason to /vaccine/attestation; only 201 counts as success.
     */
    @Override
    public ApiResponseBase postAttestVaccineQuestions(Covid19AttestVaccineQuestionPost attestationPost) {
        ApiResponseBase apiResponse = new ApiResponseBase();
        Log.d(TAG, "POSTing vaccine answer: " + attestationPost);
        // The body is serialized by exchange and HTTP_CREATED is the only accepted code. The
        // boolean result is not needed because the outcome is already recorded in apiResponse.
        exchange("POST", "/vaccine/attestation", attestationPost, HttpURLConnection.HTTP_CREATED, apiResponse);
        return apiResponse;
    }

    /**
     * Posts a completed survey to /attestations with the visitor token. Only a 201 reply leaves
     * the response without error fields.
     */
    @Override
    public ApiResponseBase postSurvey(Covid19SurveyRequest survey) {
        ApiResponseBase apiResponse = new ApiResponseBase();
        String url = String.format("%s%s/attestations", settings.getBaseUrl(), basePath);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "POST");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            apiResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return apiResponse;
        }

        // Mapping happens after the connection is set up, so a protocol error returns before the
        // survey is converted.
        Covid19SurveyRequestDto surveyRequestDto = Covid19SurveyDtoMapper.mapRequest(survey);
        Log.d(TAG, "POSTing survey: " + surveyRequestDto.toString());
        try {
            // If the helper fails to write the body, the status is ERROR and the server's code and
            // body are never read.
            if (httpHelper.outputObject(conn, surveyRequestDto)) {
                apiResponse.setStatus(ApiResponseStatus.SUCCESS);
                apiResponse.setHttpCode(conn.getResponseCode());
                apiResponse.setBodyRaw(httpHelper.getResponseText(conn));
                checkRefreshAuth(conn.getHeaderFields());
                // The check is inverted relative to the GET methods: 201 is success, and any other
                // code, 200 included, is passed to setErrorResponse.
                if (apiResponse.getHttpCode() != HttpURLConnection.HTTP_CREATED) {
                    httpHelper.setErrorResponse(apiResponse);
                }
            } else {
                apiResponse.setStatus(ApiResponseStatus.ERROR);
                return apiResponse;
            }
        } catch (IOException e) {
            apiResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            apiResponse.setErrorMessage(e.getMessage());
            return apiResponse;
        }
        // Logged only on the paths that did not return early, that is, after a completed exchange.
        Log.v(TAG, apiResponse.toString());
        return apiResponse;
    }

    /**
     * Downloads the attestation questions. A 200 body is parsed as one AttestationDto, and only
     * its question list is kept, after mapping to domain objects.
     */
    @Override
    public QuestionResponse getAttestationQuestions() {
        QuestionResponse questionResponse = new QuestionResponse();
        String url = String.format("%s%s/questions", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "GET");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            questionResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return questionResponse;
        }

        try {
            questionResponse.setStatus(ApiResponseStatus.SUCCESS);
            questionResponse.setHttpCode(conn.getResponseCode());
            questionResponse.setBodyRaw(httpHelper.getResponseText(conn));
            // Same ordering as the other authenticated GETs: the refresh header is read before the
            // status check, so a rotated token is kept even on an error reply.
            checkRefreshAuth(conn.getHeaderFields());
            if (questionResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, questionResponse.getBodyRaw());
                AttestationDto attestationDto = httpHelper.getObjectMapper()
                        .readValue(questionResponse.getBodyRaw(), AttestationDto.class);
                questionResponse.setQuestions(QuestionDtoListMapper.mapTo(attestationDto.getQuestions()));
            } else {
                httpHelper.setErrorResponse(questionResponse);
            }
            return questionResponse;
        } catch (IOException e) {
            questionResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            questionResponse.setErrorMessage(e.getMessage());
            return questionResponse;
        }
    }

    /**
     * Loads the visitor's vaccine question and answer; only a 200 response is parsed and mapped.
     */
    @Override
    public Covid19AttestVaccineQuestionReponse getAttestVaccineQuestions() {
        Covid19AttestVaccineQuestionReponse questionResponse = new Covid19AttestVaccineQuestionReponse();
        // Parsing happens only when exchange returns true, which requires a 200. Protocol, write,
        // connection and non-200 failures are already recorded in questionResponse by then.
        if (exchange("GET", "/vaccine/attestation", null, HttpURLConnection.HTTP_OK, questionResponse)) {
            try {
                Covid19AttestVaccineQuestionDto dto = httpHelper.getObjectMapper()
                        .readValue(questionResponse.getBodyRaw(), Covid19AttestVaccineQuestionDto.class);
                questionResponse.setAttestVaccineQuestions(Covid19AttestVaccineQuestionMapper.map(dto));
            } catch (IOException e) {
                // Reached when the 200 body does not match Covid19AttestVaccineQuestionDto. It is
                // reported with the same status as a network failure.
                questionResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
                questionResponse.setErrorMessage(e.getMessage());
            }
        }
        return questionResponse;
    }

    /**
     * Downloads the waiver list. On 200, a JSON array is parsed into WaiverDto objects and mapped
     * to the domain list. Nothing is cached.
     */
    @Override
    public WaiverResponse getWaivers() {
        WaiverResponse waiverResponse = new WaiverResponse();
        String url = String.format("%s%s/waivers", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"GET");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            waiverResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return waiverResponse;
        }

        try {
            waiverResponse.setStatus(ApiResponseStatus.SUCCESS);
            waiverResponse.setHttpCode(conn.getResponseCode());
            waiverResponse.setBodyRaw(httpHelper.getResponseText(conn));
            checkRefreshAuth(conn.getHeaderFields());
            if (waiverResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, waiverResponse.getBodyRaw());
                List<WaiverDto> waiverDtos = httpHelper.getObjectMapper()
                        .readValue(
                                waiverResponse.getBodyRaw(),
                                httpHelper.getObjectMapper().getTypeFactory().constructCollectionType(
                                        List.class, WaiverDto.class
                                )
                        );
                // Only the mapped waivers are stored. The raw body also stays available through
                // getBodyRaw.
                waiverResponse.setWaivers(WaiverDtoListMapper.mapTo(waiverDtos));
            } else {
                httpHelper.setErrorResponse(waiverResponse);
            }
            return waiverResponse;
        } catch (IOException e) {
            waiverResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            waiverResponse.setErrorMessage(e.getMessage());
            return waiverResponse;
        }
    }

    /**
     * Loads the reasons a visitor may give for not being vaccinated; only a 200 response is parsed.
     */
    @Override
    public VaccineNotEligibleReasonReponse getVaccineNotEligibleReason() {
        VaccineNotEligibleReasonReponse reasonResponse = new VaccineNotEligibleReasonReponse();
        // The body is only parsed after a 200 from /vaccine/reasons. Every other outcome has
        // already been recorded in reasonResponse.
        if (exchange("GET", "/vaccine/reasons", null, HttpURLConnection.HTTP_OK, reasonResponse)) {
            try {
                List<VaccineNotEligibleReason> reasons = httpHelper.getObjectMapper()
                        .readValue(
                                reasonResponse.getBodyRaw(),
                                httpHelper.getObjectMapper().getTypeFactory().constructCollectionType(
                                        List.class, VaccineNotEligibleReason.class
                                )
                        );
                // The JSON is read straight into the domain type VaccineNotEligibleReason, with no
                // DTO or mapper step, unlike the other lists in this class.
                reasonResponse.setVaccineNotEligibleReasons(reasons);
            } catch (IOException e) {
                reasonResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
                reasonResponse.setErrorMessage(e.getMessage());
            }
        }
        return reasonResponse;
    }

    /**
     * Downloads the QR image bytes. It uses a plain URLConnection with the visitor token instead
     * of httpHelper, so no HTTP code or raw body is recorded.
     */
    @Override
    public AccessQrCodeResponse getAccessQrCode() {
        AccessQrCodeResponse sr = new AccessQrCodeResponse();
        String url = String.format("%s%s/qr-code", settings.getBaseUrl(), basePath);

        URLConnection conn;
        try {
            // The default method of a new URLConnection is GET. The connection is not opened until
            // getInputStream is called below.
            conn = new URL(url).openConnection();
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (Exception e) {
            sr.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            sr.setErrorDetail(e);
            sr.setErrorMessage(e.getMessage());
            return sr;
        }

        try {
            sr.setStatus(ApiResponseStatus.SUCCESS);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Closed on a read error too.
            try (InputStream imageResponse = conn.getInputStream()) {
                int nRead;
                // The image is copied in chunks of up to 4096 bytes. A 10000-byte image arrives as
                // reads of 4096, 4096 and 1808 bytes, and then -1 ends the loop.
                byte[] data = new byte[4096];
                while ((nRead = imageResponse.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            }
            // Closing a ByteArrayOutputStream has no effect. The bytes stay readable through
            // toByteArray.
            buffer.close();
            sr.setAccessQrCode(buffer.toByteArray());
            return sr;
        } catch (IOException e) {
            // For an HTTP connection, getInputStream throws an IOException on an error status.
            // Server refusals therefore land here as CONNECTION_ERROR with no code recorded.
            Log.e(TAG, "IOException", e);
            sr.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            sr.setErrorMessage(e.getMessage());
            return sr;
        }
    }

    /**
     * Lists invites for an administrator. It authenticates with settings.getAuthAccessToken()
     * instead of the visitor token, and it does not read the refresh header.
     */
    @Override
    public InviteListResponse getAdminInvites() {
        InviteListResponse ivr = new InviteListResponse();
        String url = String.format("%s%s/invites", settings.getBaseUrl(), basePath);
        System.out.println("getAdminInvites ->"+url);


        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"GET");
            conn.setRequestProperty("Authorization", settings.getAuthAccessToken());
        } catch (ProtocolException e) {
            ivr.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return ivr;
        }

        try {
            ivr.setStatus(ApiResponseStatus.SUCCESS);
            ivr.setHttpCode(conn.getResponseCode());
            ivr.setBodyRaw(httpHelper.getResponseText(conn));

            // On 200, the invite array is parsed into InviteDto objects and mapped to domain
            // invites. Unlike getVisitorInvites, the result is not cached.
            if (ivr.getHttpCode() == HttpURLConnection.HTTP_OK) {
                List<InviteDto> invites = httpHelper.getObjectMapper()
                        .readValue(
                                ivr.getBodyRaw(),
                                httpHelper.getObjectMapper().getTypeFactory().constructCollectionType(
                                        List.class, InviteDto.class
                                )
                        );
                List<Invite> inviteList = InviteMapper.mapToList(invites);
                ivr.setInviteList(inviteList);
            } else {
                httpHelper.setErrorResponse(ivr);
                // The expiry flag is read only after setErrorResponse has run on this response. A
                // refresh that returns false leaves the original error response to be returned.
                if(ivr.isTokenExpired()){
                    // When the refresh succeeds, the whole response is replaced by the result of a
                    // fresh call, which reads the newly stored token from settings.
                    Log.d(TAG,"token has expired, we had to update it");
                    // try to get a new token.
                    if(updateAccessToken()){
                        Log.d(TAG,"update access token success.");
                        // call the method again.
                        ivr = getAdminInvites();
                    }
                }
            }
            return ivr;
        } catch (Exception e) {
            ivr.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            ivr.setErrorMessage(e.getMessage());
            return ivr;
        }
    }

    /**
     * Shared by every retry path. It returns whatever settings reports for its token refresh, and
     * only true leads to the method being called again.
     */
    private boolean updateAccessToken() {
       return settings.refreshCognitoToken();
    }

    /**
     * Returns the cached invites unless forceRefresh is true or nothing is cached. Otherwise it
     * downloads invites with the visitor token.
     */
    @Override
    public InviteResponse getVisitorInvites(boolean forceRefresh) {
        InviteResponse inviteResponse = new InviteResponse();

        if (!forceRefresh) {
            List<Invite> invites = settings.getInvites();

            // As with texts, null is the only cache miss. A saved empty list counts as cached.
            if (invites != null) {
                inviteResponse.setInvites(invites);
                inviteResponse.setStatus(ApiResponseStatus.SUCCESS);
                return inviteResponse;
            }

        }

        String url = String.format("%s%s/invites", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"GET");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            inviteResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return inviteResponse;
        }

        try {
            Log.d(TAG, "Using stored access token");
            inviteResponse.setStatus(ApiResponseStatus.SUCCESS);
            inviteResponse.setHttpCode(conn.getResponseCode());
            inviteResponse.setBodyRaw(httpHelper.getResponseText(conn));
            // A rotated token in the reply headers replaces the stored one before the status code
            // is examined.
            checkRefreshAuth(conn.getHeaderFields());

            if (inviteResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, inviteResponse.getBodyRaw());
                List<InviteDto> invites = httpHelper.getObjectMapper()
                        .readValue(
                                inviteResponse.getBodyRaw(),
                                httpHelper.getObjectMapper().getTypeFactory().constructCollectionType(
                                        List.class, InviteDto.class
                                )
                        );
                // An empty or null array leaves the invites null and does not touch settings, so
                // any earlier saved invites remain cached.
                if (invites != null && invites.size() > 0) {
                    inviteResponse.setInvites(InviteMapper.mapToList(invites));
                    // The DTO list is mapped twice, so the response and the cache each receive
                    // their own list built from the same data.
                    settings.saveInvites(InviteMapper.mapToList(invites));
                } else {
                    inviteResponse.setInvites(null);
                }
            } else {
                // Non-200 replies are filled in by the helper and are not retried here, unlike the
                // admin listing.
                httpHelper.setErrorResponse(inviteResponse);
            }
            return inviteResponse;
        } catch (IOException e) {
            inviteResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            inviteResponse.setErrorMessage(e.getMessage());
            return inviteResponse;
        }
    }

    /**
     * Creates an invite by POSTing the CreateInvite object as given. A 201 reply is treated as
     * success, and an expired token leads to a refresh and a repeat of the whole post.
     */
    @Override
    public InviteResponse postNewInvite(CreateInvite createInvite) {
        InviteResponse inviteResponse = new InviteResponse();
        String url = String.format("%s%s/invites", settings.getBaseUrl(), basePath);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "POST");
            // Sends the visitor token, although the retry below refreshes through
            // settings.refreshCognitoToken().
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            inviteResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return inviteResponse;
        }

        try {
            if (httpHelper.outputObject(conn, createInvite)) {
                inviteResponse.setStatus(ApiResponseStatus.SUCCESS);
                inviteResponse.setHttpCode(conn.getResponseCode());
                inviteResponse.setBodyRaw(httpHelper.getResponseText(conn));
                // Only 201 counts as success. The parse still runs, so a 201 with a body that does
                // not match InviteDto is reported as CONNECTION_ERROR.
                if (inviteResponse.getHttpCode() == HttpURLConnection.HTTP_CREATED) {
                    // the created invite is parsed but not used
                    InviteDto inviteDto = httpHelper.getObjectMapper().readValue(inviteResponse.getBodyRaw(), InviteDto.class);
                } else {
                    httpHelper.setErrorResponse(inviteResponse);
                    // The retry sends the same createInvite again, and its result is returned in
                    // place of this response.
                    if(inviteResponse.isTokenExpired()){
                        Log.d(TAG,"token has expired, we had to update it");
                        // try to get a new token.
                        if(updateAccessToken()){
                            Log.d(TAG,"update access token success.");
                            // call the method again.
                            return postNewInvite(createInvite);
                        }
                    }
                }
            } else {
                // The helper did not write the body, so no code or body is read.
                inviteResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return inviteResponse;
        } catch (Exception e) {
            inviteResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            inviteResponse.setErrorMessage(e.getMessage());
            return inviteResponse;
        }
    }

    /**
     * Deletes an invite with the auth access token. Only 204 No Content is accepted as success.
     */
    @Override
    public ApiResponseBase deleteInvite(String inviteId) {
        ApiResponseBase apiResponseBase = new ApiResponseBase();

        // The id becomes the last path segment exactly as given. For id 42 the URL ends in
        // /visitor-v1/invites/42.
        String url = String.format("%s%s/invites/%s", settings.getBaseUrl(), basePath, inviteId);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "DELETE");
            conn.setRequestProperty("Authorization", settings.getAuthAccessToken());
        } catch (ProtocolException e) {
            apiResponseBase.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return apiResponseBase;
        }

        try {
            apiResponseBase.setStatus(ApiResponseStatus.SUCCESS);
            apiResponseBase.setHttpCode(conn.getResponseCode());
            apiResponseBase.setBodyRaw(httpHelper.getResponseText(conn));
            // Any other code, 200 included, fills the error fields. Then the expiry check may
            // trigger a refresh and a second delete of the same id.
            if (apiResponseBase.getHttpCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                httpHelper.setErrorResponse(apiResponseBase);
                if (apiResponseBase.isTokenExpired()) {
                    Log.d(TAG,"token has expired, we had to update it");
                    // try to get a new token.
                    if(updateAccessToken()){
                        Log.d(TAG,"update access token success.");
                        // call the method again.
                        return deleteInvite(inviteId);
                    }
                }
            }
            return apiResponseBase;
        } catch (Exception e) {
            apiResponseBase.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            apiResponseBase.setErrorMessage(e.getMessage());
            return apiResponseBase;
        }
    }

    /**
     * Saves an edited invite with PUT and the auth access token. When resendInvite is true, the
     * query flag asks the server to send the invite again.
     */
    @Override
    public InviteResponse sendReInvite(Invite invite, boolean resendInvite) {
        InviteResponse inviteResponse = new InviteResponse();
        String url = String.format("%s%s/invites", settings.getBaseUrl(), basePath);
        // Appended after the path, so the URL becomes <base>/visitor-v1/invites?reinvite=true.
        if(resendInvite)
            url+="?reinvite=true";
        Log.d(TAG,"sendReinvite url="+url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "PUT");
            conn.setRequestProperty("Authorization", settings.getAuthAccessToken());
        } catch (ProtocolException e) {
            inviteResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return inviteResponse;
        }

        // The domain invite is converted to the DTO shape that the server reads, and that DTO is
        // what outputObject serializes.
        InviteDto inviteDto = InviteMapper.map(invite);
        Log.d(TAG, "Saving new invite: " + inviteDto.toString());
        try {
            if (httpHelper.outputObject(conn, inviteDto)) {
                inviteResponse.setStatus(ApiResponseStatus.SUCCESS);
                inviteResponse.setHttpCode(conn.getResponseCode());
                inviteResponse.setBodyRaw(httpHelper.getResponseText(conn));
                // 204 and 201 both count as success
                if (inviteResponse.getHttpCode() != HttpURLConnection.HTTP_NO_CONTENT && inviteResponse.getHttpCode() != HttpURLConnection.HTTP_CREATED) {
                    httpHelper.setErrorResponse(inviteResponse);
                    // On expiry and a successful refresh, the same invite and flag are sent again,
                    // and that call's result is returned.
                    if(inviteResponse.isTokenExpired()) {
                        Log.d(TAG,"token has expired, we had to update it");
                        // try to get a new token.
                        if(updateAccessToken()){
                            Log.d(TAG,"update access token success.");
                            // call the method again.
                            return sendReInvite(invite, resendInvite);
                        }
                    }
                }
            } else {
                // The body write failed, so the response has status ERROR and no HTTP code.
                inviteResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return inviteResponse;
        } catch (Exception e) {
            inviteResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            inviteResponse.setErrorMessage(e.getMessage());
            return inviteResponse;
        }

    }

    /**
     * PUTs a visitor's change to an invite with the visitor token. It records only the status and
     * the HTTP code.
     */
    @Override
    public InviteResponse updateInviteVisitor(Invite invite) {
        InviteResponse inviteResponse = new InviteResponse();

        String url = String.format("%s%s/invites", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "PUT");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            inviteResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return inviteResponse;
        }

        InviteDto inviteDto = InviteMapper.map(invite);
        Log.d(TAG, "Updating invite: " + inviteDto.toString());
        try {
            if (httpHelper.outputObject(conn, inviteDto)) {
                inviteResponse.setStatus(ApiResponseStatus.SUCCESS);
                // The body is not read and no error mapping is done, so a 4xx reply still has
                // status SUCCESS. Callers must check getHttpCode themselves.
                inviteResponse.setHttpCode(conn.getResponseCode());
            } else {
                inviteResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return inviteResponse;
        } catch (Exception e) {
            inviteResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            inviteResponse.setErrorMessage(e.getMessage());
            return inviteResponse;
        }
    }

    /**
     * Fetches the map as text. On 200, the body string becomes the map value after cleaning.
     */
    @Override
    public VisitorMapResponse getVisitorMap() {
        VisitorMapResponse visitorMapResponse = new VisitorMapResponse();
        String url = String.format("%s%s/map", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"GET");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            visitorMapResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return visitorMapResponse;
        }

        try {
            visitorMapResponse.setStatus(ApiResponseStatus.SUCCESS);
            visitorMapResponse.setHttpCode(conn.getResponseCode());
            visitorMapResponse.setBodyRaw(httpHelper.getResponseText(conn));
            checkRefreshAuth(conn.getHeaderFields());
            if (visitorMapResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, visitorMapResponse.getBodyRaw());
                // Every double quote is removed, not only the outer pair. A body of "a\"b" becomes
                // ab.
                visitorMapResponse.setMap(visitorMapResponse.getBodyRaw().replace("\"", "")); // remove extraneous quotes
            } else {
                httpHelper.setErrorResponse(visitorMapResponse);
            }
            return visitorMapResponse;
        } catch (IOException e) {
            visitorMapResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            visitorMapResponse.setErrorMessage(e.getMessage());
            return visitorMapResponse;
        }
    }

    /**
     * Asks the server to create a one-time passcode from the given Otp with the visitor token.
     * Success or failure is decided by otpResponse.isError() after the code and body are recorded.
     */
    @Override
    public OtpResponse createOtp(Otp otp) {
        OtpResponse otpResponse = new OtpResponse();

        String url = String.format("%s%s/otp/create", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "POST");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            otpResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return otpResponse;
        }

        Log.d(TAG, "Creating OTP: " + otp.toString());
        try {
            if (httpHelper.outputObject(conn, otp)) {
                // The status is not preset here. It is set after isError has seen the recorded
                // code and body.
                otpResponse.setHttpCode(conn.getResponseCode());
                otpResponse.setBodyRaw(httpHelper.getResponseText(conn));
                if (otpResponse.isError()) {
                    otpResponse.setStatus(ApiResponseStatus.ERROR);
                } else {
                    otpResponse.setStatus(ApiResponseStatus.SUCCESS);
                }
            } else {
                otpResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return otpResponse;
        } catch (Exception e) {
            // Any Exception, including a failed body write, ends here with CONNECTION_ERROR and
            // the exception message.
            otpResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            otpResponse.setErrorMessage(e.getMessage());
            return otpResponse;
        }
    }

    /**
     * Verifies a passcode. When the response is not an error, the body carries a token that
     * replaces the stored visitor access token.
     */
    @Override
    public OtpResponse verifyOtp(Otp otp) {
        OtpResponse otpResponse = new OtpResponse();

        String url = String.format("%s%s/otp/verify", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, "POST");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            otpResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return otpResponse;
        }

        Log.d(TAG, "Verifying OTP: " + otp.toString());
        try {
            if (httpHelper.outputObject(conn, otp)) {
                otpResponse.setHttpCode(conn.getResponseCode());
                otpResponse.setBodyRaw(httpHelper.getResponseText(conn));
                if (otpResponse.isError()) {
                    otpResponse.setStatus(ApiResponseStatus.ERROR);
                } else {
                    otpResponse.setStatus(ApiResponseStatus.SUCCESS);
                    // The reply has the same shape as the test-token reply, so TestTokenDto is
                    // reused to read the token.
                    TestTokenDto dto = httpHelper.getObjectMapper()
                            .readValue(
                                    otpResponse.getBodyRaw(),
                                    httpHelper.getObjectMapper().getTypeFactory().constructType(
                                            TestTokenDto.class
                                    )
                                    );
                    // From here on, every call sending settings.getAccessToken() uses the verified
                    // token.
                    settings.saveAccessToken(dto.getToken());
                }
            } else {
                otpResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return otpResponse;
        } catch (Exception e) {
            // Parse failures of a successful reply are logged and reported the same way as network
            // errors.
            Log.e(TAG, "Error in verifying OTP", e);
            otpResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            otpResponse.setErrorMessage(e.getMessage());
            return otpResponse;
        }
    }

    /**
     * Loads the current visitor. The body is read straight into the domain Visitor class, and an
     * expired token leads to a refresh and a fresh call.
     */
    @Override
    public VisitorResponse getVisitor() {
        VisitorResponse visitorResponse = new VisitorResponse();
        String url = String.format("%s%s/visitors", settings.getBaseUrl(), basePath);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"GET");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            visitorResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return visitorResponse;
        }

        try {
            visitorResponse.setStatus(ApiResponseStatus.SUCCESS);
            visitorResponse.setHttpCode(conn.getResponseCode());
            visitorResponse.setBodyRaw(httpHelper.getResponseText(conn));
            if (visitorResponse.getHttpCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, visitorResponse.getBodyRaw());
                Visitor visitor = httpHelper.getObjectMapper().readValue(
                        visitorResponse.getBodyRaw(),
                        Visitor.class
                );
                visitorResponse.setVisitor(visitor);
            } else {
                httpHelper.setErrorResponse(visitorResponse);
                // On expiry with a successful refresh, the response is replaced by a new call's
                // result. Otherwise the filled error response is returned.
                if(visitorResponse.isTokenExpired()){
                    Log.d(TAG,"token has expired, we had to update it");
                    // try to get a new token.
                    if(updateAccessToken()){
                        Log.d(TAG,"update access token success.");
                        // call the method again.
                        visitorResponse = getVisitor();
                    }
                }
            }
            return visitorResponse;
        } catch (IOException e) {
            visitorResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            visitorResponse.setErrorMessage(e.getMessage());
            return visitorResponse;
        }
    }

    /**
     * PUTs the Visitor domain object as the request body. It records status, code and body without
     * checking which code came back.
     */
    @Override
    public VisitorResponse updateVisitor(Visitor visitor) {
        VisitorResponse visitorResponse = new VisitorResponse();
        String url = String.format("%s%s/visitors", settings.getBaseUrl(), basePath);
        Log.d(TAG,url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url,"PUT");
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            visitorResponse.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return visitorResponse;
        }

        try {
            if(httpHelper.outputObject(conn,visitor)) {
                visitorResponse.setStatus(ApiResponseStatus.SUCCESS);
                visitorResponse.setHttpCode(conn.getResponseCode());
                // SUCCESS here says only that the exchange completed. Any HTTP code, including
                // errors, is left for the caller to interpret.
                visitorResponse.setBodyRaw(httpHelper.getResponseText(conn));
            }else{
                visitorResponse.setStatus(ApiResponseStatus.ERROR);
            }
            return visitorResponse;
        } catch (Exception e) {
            visitorResponse.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            visitorResponse.setErrorMessage(e.getMessage());
            return visitorResponse;
        }
    }

    /**
     * Sends one request with the visitor access token (and the body, when there is one) and
     * records its status, code and body, the same way as the calls above. Returns true when the
     * server answered okCode; any other code goes through setErrorResponse.
     */
    private boolean exchange(String method, String resource, Object body, int okCode, ApiResponseBase response) {
        // The resource must start with a slash, because it is joined directly after basePath.
        // "/vaccine/reasons" gives <base>/visitor-v1/vaccine/reasons.
        String url = String.format("%s%s%s", settings.getBaseUrl(), basePath, resource);
        Log.d(TAG, url);

        HttpURLConnection conn;
        try {
            conn = httpHelper.getHttpConnection(url, method);
            // Always sends the visitor token. Callers that need the auth access token cannot use
            // this helper.
            conn.setRequestProperty("Authorization", settings.getAccessToken());
        } catch (ProtocolException e) {
            response.setStatus(ApiResponseStatus.HTTP_PROTOCOL_ERROR);
            return false;
        }

        try {
            // A null body skips writing entirely, which is how GET calls pass through here. A
            // write that the helper reports as failed stops before any code is read.
            if (body != null && !httpHelper.outputObject(conn, body)) {
                response.setStatus(ApiResponseStatus.ERROR);
                return false;
            }
            // Same convention as the hand-written methods: SUCCESS is set before the HTTP code is
            // known.
            response.setStatus(ApiResponseStatus.SUCCESS);
            response.setHttpCode(conn.getResponseCode());
            response.setBodyRaw(httpHelper.getResponseText(conn));
            // Runs for every completed exchange, so the vaccine calls also pick up rotated tokens.
            checkRefreshAuth(conn.getHeaderFields());
            if (response.getHttpCode() == okCode) {
                return true;
            }
            // Reached for any code other than okCode. The error fields are filled, and the method
            // then falls through to return false.
            httpHelper.setErrorResponse(response);
        } catch (IOException e) {
            response.setStatus(ApiResponseStatus.CONNECTION_ERROR);
            response.setErrorMessage(e.getMessage());
        }
        // Shared exit for non-matching codes and IOExceptions. Callers read the details from the
        // response object.
        return false;
    }

    /**
     * Servers may send a rotated token in the x-authorization-refresh header; only its first value
     * is kept, and it replaces the stored access token used by every later call that sends
     * settings.getAccessToken(). A missing or empty header leaves the stored token unchanged.
     * Header names are matched in any case, as HTTP defines them.
     */
    private void checkRefreshAuth(Map<String, List<String>> headers) {
        // Every header entry is checked. The status line appears under a null key, and
        // equalsIgnoreCase(null) returns false, so that entry is skipped.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("x-authorization-refresh".equalsIgnoreCase(header.getKey()) && header.getValue().size() > 0){
                // If the map held the name under more than one spelling, the last matching entry
                // visited would win, because each match overwrites the stored token.
                settings.saveAccessToken(header.getValue().get(0));
            }
        }
    }
}
