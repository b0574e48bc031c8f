/*
 * Describes one survey question for JSON transfer, with a nested list of follow-up questions of
 * the same type, so questions form a tree. Jackson fills it through the no-argument constructor,
 * while code builds it with one of three constructors, each setting a longer prefix of the fields.
 * QuestionDtoMapper converts it to and from the domain question recursively.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are ignored, so extra question attributes in a response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionDto {

    @JsonProperty("id")
    private int id;

    @JsonProperty("text")
    private String text;

    @JsonProperty("moreText")
    private String moreText;

    @JsonProperty("page")
    private int page;

    @JsonProperty("required")
    private boolean required;

    @JsonProperty("disqualify")
    private boolean disqualify;

    @JsonProperty("disclaimer")
    private boolean disclaimer;

    @JsonProperty("style")
    private String style;

    /**
     * Every constructor leaves this null. It only becomes a list through JSON or
     * setFollowUpQuestions, and QuestionDtoListMapper.mapTo treats null as no follow-ups.
     */
    @JsonProperty("followUpQuestions")
    private List<QuestionDto> followUpQuestions;

    /**
     * Fields not passed in keep their defaults: page 0, every flag false, and style and follow-ups
     * null.
     */
    public QuestionDto(int id, String text, String moreText) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
    }

    public QuestionDto(int id, String text, String moreText, int page) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
        this.page = page;
    }

    /**
     * disclaimer and followUpQuestions are not parameters here, so they stay false and null.
     */
    public QuestionDto(int id, String text, String moreText, int page, boolean required,
                       boolean disqualify, String style) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
        this.page = page;
        this.required = required;
        this.disqualify = disqualify;
        this.style = style;
    }

    /**
     * Puts each field after the first on its own indented line. Nested follow-ups print through
     * their own toString, so a deep tree yields a long multi-line string.
     */
    @Override
    public String toString() {
        return "QuestionDto{" +
                "\n                            id=" + id +
                "\n,                             text='" + text + '\'' +
                "\n,                             moreText='" + moreText + '\'' +
                "\n,                             page=" + page +
                "\n,                             required=" + required +
                "\n,                             disqualify=" + disqualify +
                "\n,                             disclaimer=" + disclaimer +
                "\n,                             style='" + style + '\'' +
                "\n,                             followUpQuestions=" + followUpQuestions +
                '}';
    }

    /**
     * Needed by Jackson, which creates the object empty and then fills the annotated fields.
     */
    public QuestionDto() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMoreText() {
        return moreText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isDisqualify() {
        return disqualify;
    }

    public void setDisqualify(boolean disqualify) {
        this.disqualify = disqualify;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public List<QuestionDto> getFollowUpQuestions() {
        return followUpQuestions;
    }

    public void setFollowUpQuestions(List<QuestionDto> followUpQuestions) {
        this.followUpQuestions = followUpQuestions;
    }

    public boolean isDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(boolean disclaimer) {
        this.disclaimer = disclaimer;
    }
}
