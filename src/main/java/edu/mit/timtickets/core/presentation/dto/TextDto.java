/*
 * Jackson maps the id, target, text and type keys onto four strings and ignores others, giving the
 * same four fields the Text class holds.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wire shape of a display text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextDto {

    /**
     * A key missing from the JSON leaves its field null; nothing here supplies a default or checks
     * that id is present.
     */
    @JsonProperty("id")
    private String id;

    @JsonProperty("target")
    private String target;

    @JsonProperty("text")
    private String text;

    @JsonProperty("type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
