/*
 * Models one attestation question with its answer state, display data and a tree of follow-up
 * questions, and evaluates that tree. isCompleted, willDisqualify and isAcceptableAnswer all read
 * style and state, matching "good" and "bad" case-insensitively. The first two recurse into
 * followUpQuestions, so a parent's result can depend on every descendant. Both need style set, and
 * they need followUpQuestions non-null whenever their follow-up branch is reached, since they call
 * methods on both directly.
 */
package edu.mit.timtickets.core.domain.attestation;

import java.util.List;

public class Question {
    private int id;
    private String text;
    private String moreText;
    private int page;
    private boolean required;
    private boolean disqualify;
    private String style;
    // follow up questions the question creator indicated we would/wouldn't ask based on the answer
    private List<Question> followUpQuestions;
    private boolean disclaimer;
    /**
     * Starts as NONE, which isCompleted treats as unanswered.
     */
    private QuestionCheckState state = QuestionCheckState.NONE;
    private String[] buttonOptions;

    public Question() { }

    public Question(int id, String text, String moreText) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
    }

    public Question(int id, String text, String moreText, int page) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
        this.page = page;
    }

    /**
     * Leaves followUpQuestions null and state NONE, so follow-ups must be set before isCompleted
     * or willDisqualify reaches their follow-up branch.
     */
    public Question(int id, String text, String moreText, int page, boolean required,
                    boolean disqualify, String style) {
        this.id = id;
        this.text = text;
        this.moreText = moreText;
        this.page = page;
        this.required = required;
        this.disqualify = disqualify;
        this.style = style;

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

    public List<Question> getFollowUpQuestions() {
        return followUpQuestions;
    }

    public void setFollowUpQuestions(List<Question> followUpQuestions) {
        this.followUpQuestions = followUpQuestions;
    }

    public QuestionCheckState getState() {
        return state;
    }

    public void setState(QuestionCheckState state) {
        this.state = state;
    }

    public String[] getButtonOptions() {
        return buttonOptions;
    }

    public void setButtonOptions(String[] buttonOptions) {
        this.buttonOptions = buttonOptions;
    }

    public boolean isDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(boolean disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * A question is completed once it has been answered; a "good" question answered "no"
     * additionally requires all of its follow up questions to be completed.
     * @return boolean
     */
    public boolean isCompleted() {
        if(state == QuestionCheckState.NONE) {
            return false;
        }

        // Only a "good" question answered NO looks further. YES, THIRD, or any answer under
        // another style counts as complete once state is not NONE. Example: a "good" question
        // answered NO with follow-ups in states YES and NONE gives true && true && false, so
        // false.
        if(style.equalsIgnoreCase("good") && state == QuestionCheckState.NO) {
            if(followUpQuestions.size() > 0) {
                // The reduction starts from true and ANDs each follow-up's result, so a single
                // incomplete follow-up makes the whole question incomplete.
                return followUpQuestions.stream()
                        .reduce(true,
                                (b, question) -> b && question.isCompleted(),
                                (b, o) -> b.equals(o));
            } else {
                // a disclaimer answered this way doesn't count as completed
                return !disclaimer;
            }
        }

        return true;
    }

    /**
     * Acceptable answers ("bad" with NO, "good" with YES) never disqualify. Any other state,
     * including NONE and THIRD, defers to the follow-ups or, when there are none, to the
     * disqualify flag. Example: "good" answered NO with follow-ups returning false and true gives
     * false || false || true, so true.
     */
    public boolean willDisqualify() {
        if((style.equalsIgnoreCase("bad") && state == QuestionCheckState.NO) ||
                (style.equalsIgnoreCase("good") && state == QuestionCheckState.YES)) {
            return false;
        } else {
            if(followUpQuestions.size() > 0) {
                return followUpQuestions.stream()
                        .reduce(false,
                                (b, question) -> {
                                    // Runs for every follow-up, even after b is already true,
                                    // because it comes before the short-circuiting ||. It prints
                                    // the full toString, including nested follow-ups.
                                    System.out.println(question);
                                    return b || question.willDisqualify();
                                },
                                (b, o) -> b.equals(o));
            } else {
                return disqualify;
            }
        }
    }

    /**
     * Uses the same test as the first branch of willDisqualify, but without recursion. A style
     * other than "good" or "bad" is never acceptable.
     */
    public boolean isAcceptableAnswer() {
        if((style.equalsIgnoreCase("bad") && state == QuestionCheckState.NO) ||
                (style.equalsIgnoreCase("good") && state == QuestionCheckState.YES)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nested follow-ups print through their own toString, so a deep tree produces long multi-line
     * output.
     */
    @Override
    public String toString() {
        return "Question{\n" +
                "                            id=" + id + "\n" +
                ",                             text='" + text + '\'' + "\n" +
                ",                             moreText='" + moreText + '\'' + "\n" +
                ",                             page=" + page + "\n" +
                ",                             required=" + required + "\n" +
                ",                             disqualify=" + disqualify + "\n" +
                ",                             disclaimer=" + disclaimer + "\n" +
                ",                             style='" + style + '\'' + "\n" +
                ",                             followUpQuestions=" + followUpQuestions + "\n" +
                ",                             state=" + state + "\n" +
                ",                             buttonOptions=" + buttonOptions +
                '}';
    }
}
