/*
 * Jackson reads only the token key into this class and drops the rest; with no token in the JSON
 * the field stays null.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body that carries an access token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestTokenDto {

    @JsonProperty("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
