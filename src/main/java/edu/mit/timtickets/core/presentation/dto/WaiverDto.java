/*
 * Jackson fills title, type and text from their keys and skips others, giving the same three
 * strings the Waiver class holds.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wire shape of a waiver.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WaiverDto {

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private String type;

    /**
     * Taken as one raw string; markup inside it is neither escaped nor parsed during mapping.
     */
    @JsonProperty("text")
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
