/*
 * Declares the contract for saved app state: auth code and access token, cached invites, texts,
 * questions, survey answers and vaccine attestation data. Each save reports success as a boolean.
 * Saves of lists and the attestation object throw JsonProcessingException, so those values are
 * turned into JSON before storage. It also covers token refresh with a listener, a base URL, and
 * deep-link event and token values.
 */
package edu.mit.timtickets.core.domain;

import com.fasterxml.jackson.core.JsonProcessingException;

import edu.mit.timtickets.core.application.TokenRefreshListener;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Question;

import java.util.List;

public interface Settings {
    /**
     * Its value is read back through getAuthAccessToken, whose name differs from this method's.
     */
    public boolean saveAuthAccessCode(String code);
    public boolean saveAccessToken(String token);
    public boolean saveInvites(List<Invite> inviteList) throws JsonProcessingException;
    public boolean saveTexts(List<Text> textList) throws JsonProcessingException;
    public boolean saveQuestions(List<Question> questionList) throws JsonProcessingException;
    public boolean saveAnswers(List<Covid19SurveyAnswer> covid19SurveyAnswer) throws JsonProcessingException;
    public boolean saveReasonForNotGettingVaccine(String reason);
    public boolean saveAttestationVaccineData(Covid19AttestVaccineQuestion data) throws JsonProcessingException;
    public boolean saveAttestationVaccineAnswer(String answer);
    /**
     * No save method pairs with this one.
     */
    public boolean refreshCognitoToken();
    public String getAuthAccessToken();
    public String getAccessToken();
    public List<Invite> getInvites();
    public List<Text> getTexts();
    public List<Question> getQuestions();
    public List<Covid19SurveyAnswer> getAnswers();
    public String getReasonForNotGettingVaccine();
    public Covid19AttestVaccineQuestion getAttestationVaccineData();
    public String getAttestationVaccineAnswer();
    public void setTokenRefreshListener(TokenRefreshListener listener);
    public String getBaseUrl();
    /**
     * The deep-link event has both a setter and a getter, but the deep-link token has only a
     * getter here.
     */
    public void setDeeplinkEvent(String deeplinkEvent);
    public String getDeeplinkEvent();
    public String getDeeplinkToken();
}
