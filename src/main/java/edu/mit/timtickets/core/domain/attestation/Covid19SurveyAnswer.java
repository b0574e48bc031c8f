/*
 * Records one survey answer by question id and selected state. isDisqualifying decides whether
 * that answer fails, using the style flag captured at construction and the sub-question flag set
 * afterwards.
 */
package edu.mit.timtickets.core.domain.attestation;

public class Covid19SurveyAnswer {
    private int id;
    private boolean checked;
    private QuestionCheckState selectedOption;

    private boolean disqualifying;

    // derived from the question's style; used to evaluate isDisqualifying()
    private boolean styleIsGood;

    private boolean dependsOnSubQuestion;

    public Covid19SurveyAnswer(int id, boolean checked, QuestionCheckState selectedOption) {
        this.id = id;
        this.checked = checked;
        this.selectedOption = selectedOption;
    }

    /**
     * style must be non-null because equalsIgnoreCase is called on it. Any value other than
     * "good", in any letter case, counts as not good.
     */
    public Covid19SurveyAnswer(int id, boolean checked, QuestionCheckState selectedOption,
                               boolean disqualifying, String style) {
        this.id = id;
        this.checked = checked;
        this.selectedOption = selectedOption;
        this.disqualifying = disqualifying;
        this.styleIsGood = style.equalsIgnoreCase("good");
    }

    /**
     * selectedOption stays null and styleIsGood false here, so isDisqualifying returns true unless
     * dependsOnSubQuestion is set, because null differs from NO.
     */
    public Covid19SurveyAnswer(int id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }

    public Covid19SurveyAnswer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public QuestionCheckState getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(QuestionCheckState selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setDependsOnSubQuestion(boolean dependsOnSubQuestion) {
        this.dependsOnSubQuestion = dependsOnSubQuestion;
    }

    /**
     * Example: with style "good", YES gives false and NO or NONE gives true. With any other style,
     * only NO gives false.
     */
    public boolean isDisqualifying() {
        if(dependsOnSubQuestion) {
            return false;
        }

        // if it's good to answer 'yes', then fail when you don't
        if(styleIsGood) {
            return selectedOption != QuestionCheckState.YES;
        } else {
            return selectedOption != QuestionCheckState.NO;
        }
    }

    public void setDisqualifying(boolean disqualifying) {
        this.disqualifying = disqualifying;
    }
}
