/*
 * Pairs an answer id with whether it was checked, mapped by Jackson from the id and checked keys.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One answer as sent and stored; the id travels as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Covid19SurveyAnswerDto {

    @JsonProperty("id")
    private String id;

    /**
     * A primitive, so a missing checked key gives false; the JSON shape matches the saved answers
     * the attestation test looks for, such as id 21 with checked true.
     */
    @JsonProperty("checked")
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
