/*
 * Plain holder for a waiver's title, type and text, with no checks on any of them.
 */
package edu.mit.timtickets.core.domain;

/**
 * A waiver; its text is HTML.
 */
public class Waiver {
    private String title;
    private String type;
    /**
     * Stored as given, with no escaping or parsing here; whatever shows it has to handle the
     * markup.
     */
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
