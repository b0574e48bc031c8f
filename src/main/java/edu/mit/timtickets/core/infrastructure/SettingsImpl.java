/*
 * Stores the app's settings and cached data in a private SharedPreferences file named "Visitors".
 * Plain values are kept as strings under fixed keys. Lists and objects are first converted to DTOs
 * by the mapper classes and written as JSON with one shared ObjectMapper. Each reader parses that
 * JSON back and maps it to domain types, returning null when the key is absent or the JSON cannot
 * be parsed. The access token is also held in memory after its first save or read. Token refresh
 * is passed to a listener, which must be registered through setTokenRefreshListener before
 * refreshCognitoToken can succeed.
 */
package edu.mit.timtickets.core.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.mit.timtickets.core.application.TokenRefreshListener;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.Settings;
import edu.mit.timtickets.core.domain.Text;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.presentation.dto.Covid19AttestVaccineQuestionDto;
import edu.mit.timtickets.core.presentation.dto.Covid19SurveyAnswerDto;
import edu.mit.timtickets.core.presentation.dto.InviteDto;
import edu.mit.timtickets.core.presentation.dto.QuestionDto;
import edu.mit.timtickets.core.presentation.dto.TextDto;
import edu.mit.timtickets.core.presentation.dto.mapper.Covid19AnswerDtoListMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.Covid19AttestVaccineQuestionMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.InviteMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.QuestionDtoListMapper;
import edu.mit.timtickets.core.presentation.dto.mapper.TextsMapper;

import java.util.List;

public class SettingsImpl implements Settings {
    private static final String TAG = SettingsImpl.class.getName();

    private static final String PREF_PRIVATE_NAME = "Visitors";

    /**
     * Created by getObjectMapper on first use and then reused for every JSON read and write in
     * this class.
     */
    private ObjectMapper objectMapper;

    private final SharedPreferences preferences;
    protected final Context ctx;

    /**
     * Stays null until setTokenRefreshListener is called; while it is null, refreshCognitoToken
     * only logs and returns false.
     */
    private TokenRefreshListener tokenRefreshListener;

    /**
     * In-memory copy of the ACCESS_TOKEN preference; null means it has not been loaded or saved
     * yet in this instance.
     */
    private String accessToken = null;

    public SettingsImpl(Context ctx) {
        this.ctx = ctx;
        // MODE_PRIVATE makes the preferences file readable only by this app; every getter and
        // setter below goes through this one file.
        preferences = ctx.getSharedPreferences(PREF_PRIVATE_NAME, Context.MODE_PRIVATE);
    }

    public ObjectMapper getObjectMapper() {
        if (objectMapper==null) {
            objectMapper = new ObjectMapper();
        }

        return objectMapper;
    }

    /**
     * The API server, from the setting BASE_URL; runs and tests point it at a server of their own.
     */
    public String getBaseUrl() {
        return preferences.getString("BASE_URL", "https://api.campus.example");
    }

    public void setTokenRefreshListener(TokenRefreshListener listener) {
        this.tokenRefreshListener = listener;
    }

    /**
     * Returns whatever the registered listener reports, so success depends entirely on the
     * listener; without one, the result is false and an error is logged.
     */
    public boolean refreshCognitoToken() {
        if (tokenRefreshListener != null) {
            return tokenRefreshListener.refreshCognitoToken();
        } else {
            Log.e(TAG, "tokenRefreshListener is null.  Make sure you setTokenRefreshListener");
            return false;
        }
    }

    /**
     * Updates the memory copy before writing, so getAccessToken returns the new value at once;
     * commit() writes synchronously and returns whether the write reached storage.
     */
    public boolean saveAccessToken(String accessToken) {
        this.accessToken = accessToken;

        return preferences.edit().putString("ACCESS_TOKEN", accessToken).commit();
    }

    /**
     * Reads from preferences only while the memory copy is null. If no token was ever stored, the
     * copy stays null and every later call reads the preferences again.
     */
    public String getAccessToken() {
        if (accessToken == null) {
            accessToken = preferences.getString("ACCESS_TOKEN", null);

            return accessToken;
        } else {
             return accessToken;
        }
    }

    /**
     * Reads the value that saveAuthAccessCode writes under AUTH_ACCESS_CODE; it is an empty
     * string, not null, when nothing was saved.
     */
    public String getAuthAccessToken() {
        return preferences.getString("AUTH_ACCESS_CODE", "");
    }

    public boolean saveAuthAccessCode(String authAccessCode) {
        Log.v(TAG, "saving auth access code");
        return preferences.edit().putString("AUTH_ACCESS_CODE", authAccessCode).commit();
    }

    /**
     * The answer is stored as given; getAttestationVaccineAnswer returns null until this has been
     * called.
     */
    public boolean saveAttestationVaccineAnswer(String vaccineAnswer) {
        return preferences.edit().putString("ATTESTATION_VACCINE_ANSWER", vaccineAnswer).commit();
    }

    public String getAttestationVaccineAnswer() {
        return preferences.getString("ATTESTATION_VACCINE_ANSWER", null);
    }

    public boolean saveReasonForNotGettingVaccine(String reasonForNotGetingVaccine) {
        return preferences.edit().putString("REASON_FOR_NOT_GETTING_VACCINE", reasonForNotGetingVaccine).commit();
    }

    public String getReasonForNotGettingVaccine() {
        return preferences.getString("REASON_FOR_NOT_GETTING_VACCINE", null);
    }

    /**
     * Answers become DTOs, and the DTO list becomes one JSON array string; a serialization failure
     * is thrown to the caller and nothing is written.
     */
    public boolean saveAnswers(List<Covid19SurveyAnswer> answers) throws JsonProcessingException {
        return preferences.edit().putString("COVID19_ANSWERS", getObjectMapper().writeValueAsString(Covid19AnswerDtoListMapper.mapFrom(answers))).commit();
    }

    /**
     * Reverses saveAnswers and returns null in two cases: the key was never written, or the stored
     * JSON no longer parses (that failure is logged).
     */
    public List<Covid19SurveyAnswer> getAnswers() {
        String json = preferences.getString("COVID19_ANSWERS", null);

        if (json != null) {
            List<Covid19SurveyAnswerDto> answerDtos;
            try {
                // A collection type naming the element class is needed because List.class alone
                // would make Jackson build generic maps instead of Covid19SurveyAnswerDto
                // elements.
                answerDtos = getObjectMapper().readValue(json, getObjectMapper().getTypeFactory().constructCollectionType(List.class, Covid19SurveyAnswerDto.class));
                return Covid19AnswerDtoListMapper.mapTo(answerDtos);
            } catch (JsonProcessingException e) {
                Log.e(TAG, "unable to parse answers json", e);
            }
        }
        return null;
    }

    /**
     * A single object is stored, so reading it back needs only the DTO class and no collection
     * type.
     */
    public boolean saveAttestationVaccineData(Covid19AttestVaccineQuestion question) throws JsonProcessingException {
        return preferences.edit().putString("ATTESTATION_VACCINE_DATA", getObjectMapper().writeValueAsString(Covid19AttestVaccineQuestionMapper.map(question))).commit();
    }

    public Covid19AttestVaccineQuestion getAttestationVaccineData() {
        String json = preferences.getString("ATTESTATION_VACCINE_DATA", null);

        if (json != null) {
            Covid19AttestVaccineQuestionDto qDto;
            try {
                qDto = getObjectMapper().readValue(json, Covid19AttestVaccineQuestionDto.class);
                return Covid19AttestVaccineQuestionMapper.map(qDto);
            } catch (JsonProcessingException e) {
                Log.e(TAG, "unable to parse answers json", e);
            }
        }
        return null;
    }

    /**
     * Uses the same read pattern as getAnswers for the QUESTIONS key written by saveQuestions,
     * returning null when that key is missing or its JSON is unreadable.
     */
    public List<Question> getQuestions() {
        String json = preferences.getString("QUESTIONS", null);

        if (json != null) {
            List<QuestionDto> questionDtos;
            try {
                questionDtos = getObjectMapper().readValue(json, getObjectMapper().getTypeFactory().constructCollectionType(List.class, QuestionDto.class));
                return QuestionDtoListMapper.mapTo(questionDtos);
            } catch (JsonProcessingException e) {
                Log.e(TAG, "unable to parse question", e);
            }
        }
        return null;
    }

    public boolean saveQuestions(List<Question> questions) throws JsonProcessingException {
        return preferences.edit().putString("QUESTIONS", getObjectMapper().writeValueAsString(QuestionDtoListMapper.mapFrom(questions))).commit();
    }

    /**
     * Reads the TEXTS key written by saveTexts, mapping the DTOs back with TextsMapper; it returns
     * null when the key is missing or cannot be parsed.
     */
    public List<Text> getTexts() {
        String json = preferences.getString("TEXTS", null);

        if (json != null) {
            List<TextDto> textDtos;
            try {
                textDtos = getObjectMapper().readValue(json, getObjectMapper().getTypeFactory().constructCollectionType(List.class, TextDto.class));
                return TextsMapper.mapToList(textDtos);
            } catch (JsonProcessingException e) {
                Log.e(TAG, "unable to parse texts", e);
            }
        }
        return null;
    }

    public boolean saveTexts(List<Text> texts) throws JsonProcessingException {
        return preferences.edit().putString("TEXTS", getObjectMapper().writeValueAsString(TextsMapper.mapFromList(texts))).commit();
    }

    /**
     * Reads the INVITES key written by saveInvites. For example, a stored two-element JSON array
     * comes back as a two-element Invite list, and bad JSON gives null.
     */
    public List<Invite> getInvites() {
        String json = preferences.getString("INVITES", null);

        if (json != null) {
            List<InviteDto> inviteDtos;
            try {
                inviteDtos = getObjectMapper().readValue(json, getObjectMapper().getTypeFactory().constructCollectionType(List.class, InviteDto.class));
                return InviteMapper.mapToList(inviteDtos);
            } catch (JsonProcessingException e) {
                Log.e(TAG, "unable to parse invites", e);
            }
        }
        return null;
    }

    public boolean saveInvites(List<Invite> invites) throws JsonProcessingException {
        return preferences.edit().putString("INVITES", getObjectMapper().writeValueAsString(InviteMapper.mapFromList(invites))).commit();
    }

    /**
     * Both deep-link getters return an empty string when their key is unset.
     */
    public String getDeeplinkToken() {
        return preferences.getString("DEEP_LINK_TOKEN", "");
    }

    public String getDeeplinkEvent() {
        return preferences.getString("DEEP_LINK_EVENT", "");
    }

    /**
     * The result of commit() is discarded, so the caller cannot tell whether the write was stored.
     */
    public void setDeeplinkEvent(String event) {
        preferences.edit().putString("DEEP_LINK_EVENT", event).commit();
    }
}
