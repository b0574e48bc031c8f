/*
 * Binds a list of Question objects to rows of two or three answer buttons and records each answer
 * back into those objects. Binding first hands the question to its view holder, which shows or
 * hides the third button, and then restyles the buttons from the question's state. It takes a
 * three-button path when exactly three button options exist and a two-button path otherwise. A tap
 * sets the new state on the bound question and on the list entry with the same id, then calls
 * notifyDataSetChanged so every row is rebound and redrawn. Each bind of a non-null question also
 * tells the event handler to enable the submit button.
 */
package edu.mit.timtickets.core.presentation.attestation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.domain.attestation.QuestionCheckState;

import java.util.List;
import java.util.NoSuchElementException;

public class SubQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Question> questionList;
    private Context ctx;
    private Covid19SurveyQuestionEvents events;

    public SubQuestionAdapter(List<Question> questionList, Context ctx, Covid19SurveyQuestionEvents events) {
        this.questionList = questionList;
        this.ctx = ctx;
        this.events = events;

        // Converts 7 dp to whole pixels, rounded to the nearest: density 1.5 gives 10.5 + 0.5 = 11
        // px, and density 2.625 gives 18.375 + 0.5, truncated to 18 px.
        padding_7dp = (int) (ctx.getResources().getDisplayMetrics().density * 7 + 0.5f);
    }

    int padding_7dp;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_visitor_access_survey_v2_horizontal, parent, false);
        // Every row uses the same horizontal layout; viewType is ignored.
        return new MySubViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MySubViewHolder) {
            MySubViewHolder myViewHolder = (MySubViewHolder) holder;
            // Null entries are skipped, so their rows keep whatever the recycled holder last
            // showed.
            Question question = questionList.get(position);
            if (question != null) {
                // setQuestion must run before the style handlers, because it sets the third
                // button's visibility and, when there are three options, that row's first labels.
                myViewHolder.setQuestion(question);
                myViewHolder.tvText.setText(question.getText());

                // Only exactly three options take the three-button path; null, two, four or any
                // other count takes the two-button path, which then uses the default No and Yes
                // labels.
                if (question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
                    handleThreeButtonStyle(myViewHolder, question);
                } else {
                    handleTwoButtonStyle(myViewHolder, question);
                }

                // Called on every bind, so the rebind that follows any tap enables submit again.
                events.enableSubmitBtn();
            }
        }
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * This is an inner class, so its click handlers can read the adapter's questionList and call
     * notifyDataSetChanged.
     */
    class MySubViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvText;
        public final TextView tvNo;
        public final TextView tvYes;
        public final TextView tv3rdQuestion;
        private SubQuestionAdapter mAdapter;
        private RecyclerView recyclerView;

        /**
         * Set on each bind; the click handlers read it, so taps are only expected after the holder
         * has been bound.
         */
        Question question;

        public MySubViewHolder(View view) {
            super(view);

            tvText = view.findViewById(R.id.covid19_survey_question);
            tvNo = view.findViewById(R.id.survey_tv_no);
            tvYes = view.findViewById(R.id.survey_tv_yes);
            tv3rdQuestion = view.findViewById(R.id.survey_tv_3rd);

            recyclerView = view.findViewById(R.id.attestation_subitems);
            // The nested list starts hidden; taps on No and on the third option hide it again,
            // while a Yes tap leaves its visibility as it is.
            recyclerView.setVisibility(View.GONE);

            tvNo.setOnClickListener(e -> {
                // Set the new state on the local Question object.
                if (question.getState() != QuestionCheckState.NO) {
                    question.setState(QuestionCheckState.NO);
                }

                // Find if the question exists in the questionList of this adapter.
                // If it does, update it with the new state
                try {
                    // The bound object and the list entry may be separate instances with the same
                    // id, so the state is copied across; when no entry matches, the exception is
                    // swallowed and only the bound object changes.
                    Question extracted = questionList.stream().filter(
                            x -> x.getId() == this.question.getId()).findFirst().get();
                    extracted.setState(question.getState());
                } catch (NoSuchElementException e2) {
                }
                recyclerView.setVisibility(View.GONE);

                // Rebinds every row, not just this one, so each row's buttons are restyled from
                // the updated states.
                notifyDataSetChanged();
            });

            tvYes.setOnClickListener(e -> {
                if (question.getState() != QuestionCheckState.YES) {
                    question.setState(QuestionCheckState.YES);
                }

                try {
                    Question extracted = questionList.stream().filter(
                            x -> x.getId() == this.question.getId()).findFirst().get();
                    extracted.setState(question.getState());
                } catch (NoSuchElementException e2) {
                }

                notifyDataSetChanged();
            });

            tv3rdQuestion.setOnClickListener(e -> {
                if (question.getState() != QuestionCheckState.THIRD) {
                    question.setState(QuestionCheckState.THIRD);
                }

                // This handler needs the bound question's id to be present in questionList;
                // otherwise get() throws NoSuchElementException.
                Question extracted = questionList.stream().filter(
                        x -> x.getId() == this.question.getId()).findFirst().get();
                extracted.setState(question.getState());

                recyclerView.setVisibility(View.GONE);

                notifyDataSetChanged();
            });


        }

        /**
         * The options are positional: index 0 labels the No button, 1 the Yes button and 2 the
         * third button, so {a, b, c} gives No=a, Yes=b and third=c.
         */
        private void setup3Questions() {
            tv3rdQuestion.setVisibility(View.VISIBLE);

            tvNo.setText(question.getButtonOptions()[0]);
            tvYes.setText(question.getButtonOptions()[1]);
            tv3rdQuestion.setText(question.getButtonOptions()[2]);
        }

        public Question getQuestion() {
            return question;
        }

        /**
         * With anything other than exactly three options, the third button is hidden, so it cannot
         * be tapped on two-button rows.
         */
        public void setQuestion(Question question) {
            this.question = question;

            if (question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
                setup3Questions();
            } else {
                tv3rdQuestion.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns the same list that the tap handlers update, so callers see the recorded states.
     */
    public List<Question> getQuestionList() {
        return questionList;
    }

    private static final boolean ALLOW_THREEWAY_STATE = false;


    /**
     * Restyles a two-button row from its state: the chosen button gets a filled background and
     * loses its text, and the other gets the empty outline and its label. Style bad swaps the
     * fills, so a chosen No gets survey_btn_yes. Any other state, THIRD included, leaves the views
     * as the recycled holder had them.
     */
    private void handleTwoButtonStyle(MySubViewHolder myViewHolder, Question question) {
        myViewHolder.tv3rdQuestion.setVisibility(View.GONE);
        String noText = "No";
        String yesText = "Yes";
        if (question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
            noText = question.getButtonOptions()[0];
            yesText = question.getButtonOptions()[1];
            myViewHolder.tv3rdQuestion.setVisibility(View.VISIBLE);

        }

        switch (question.getState()) {
            case NO:
                myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvYes.setText(yesText);
                myViewHolder.tvYes.setPadding(0, 0, 0, 0);
                if (question.getStyle().equals("bad")) {
                    myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                } else {
                    myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no));
                }
                // The chosen button's label is cleared here, whereas the three-button path keeps
                // it.
                myViewHolder.tvNo.setText("");
                break;
            case YES:
                myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvNo.setText(noText);
                myViewHolder.tvNo.setPadding(0, 0, 0, 0);
                if (question.getStyle().equals("bad")) {
                    myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no));
                } else {
                    myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                }
                myViewHolder.tvYes.setText("");
                break;
            case NONE:
                myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvNo.setText(noText);

                myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvYes.setText(yesText);
                break;
            default:
                break;
        }
    }

    /**
     * Each case fills the chosen button green or red and resets the other two to the empty
     * outline, wrap-content width and their labels. The chosen button keeps the text that
     * setup3Questions gave it. Neighbouring buttons get either 5 raw pixels or padding_7dp of side
     * padding, depending on the button and the case.
     */
    private void handleThreeButtonStyle(MySubViewHolder myViewHolder, Question question) {
        String noText = "No";
        String yesText = "Yes";
        String thirdText = null;
        if (question.getButtonOptions() != null) {
            noText = question.getButtonOptions()[0];
            yesText = question.getButtonOptions()[1];
            if (question.getButtonOptions().length > 2) {
                thirdText = question.getButtonOptions()[2];
            }
        }

        ViewGroup.LayoutParams layoutParams;
        switch (question.getState()) {
            case NO:
                myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvYes.setText(yesText);
                // Width is set to wrap content on each rebind, so a recycled button sizes itself
                // to its current label.
                layoutParams = myViewHolder.tvYes.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvYes.setLayoutParams(layoutParams);
                myViewHolder.tvYes.setPadding(padding_7dp, 0, padding_7dp, 0);

                myViewHolder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tv3rdQuestion.setText(thirdText);
                layoutParams = myViewHolder.tv3rdQuestion.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tv3rdQuestion.setLayoutParams(layoutParams);
                myViewHolder.tv3rdQuestion.setPadding(5, 0, 5, 0);

                // For NO, style bad gives green and any other style gives red; YES uses the
                // reverse.
                if (question.getStyle().equals("bad")) {
                    myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                } else {
                    myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                }
                break;

            case YES:
                myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvNo.setText(noText);
                layoutParams = myViewHolder.tvNo.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvNo.setLayoutParams(layoutParams);
                myViewHolder.tvNo.setPadding(5, 0, 5, 0);

                myViewHolder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tv3rdQuestion.setText(thirdText);
                layoutParams = myViewHolder.tv3rdQuestion.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tv3rdQuestion.setLayoutParams(layoutParams);
                myViewHolder.tv3rdQuestion.setPadding(padding_7dp, 0, padding_7dp, 0);

                if (question.getStyle().equals("bad")) {
                    myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                } else {
                    myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                }
                break;

            case THIRD:
                myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvNo.setText(noText);
                layoutParams = myViewHolder.tvNo.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvNo.setLayoutParams(layoutParams);
                myViewHolder.tvNo.setPadding(5, 0, 5, 0);

                myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvYes.setText(yesText);
                layoutParams = myViewHolder.tvYes.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvYes.setLayoutParams(layoutParams);
                myViewHolder.tvYes.setPadding(padding_7dp, 0, padding_7dp, 0);

                // Unlike NO and YES, this case tests for good: only style good gives green, and
                // every other style, bad included, gives red.
                if (question.getStyle().equals("good")) {
                    myViewHolder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                } else {
                    myViewHolder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                }

                break;
            // NONE leaves all three buttons unfilled, so no answer is highlighted.
            case NONE:
                myViewHolder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvNo.setText(noText);
                layoutParams = myViewHolder.tvNo.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvNo.setLayoutParams(layoutParams);
                myViewHolder.tvNo.setPadding(5, 0, 5, 0);

                myViewHolder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tvYes.setText(yesText);
                layoutParams = myViewHolder.tvYes.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tvYes.setLayoutParams(layoutParams);
                myViewHolder.tvYes.setPadding(padding_7dp, 0, padding_7dp, 0);

                myViewHolder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                myViewHolder.tv3rdQuestion.setText(thirdText);
                layoutParams = myViewHolder.tv3rdQuestion.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                myViewHolder.tv3rdQuestion.setLayoutParams(layoutParams);
                myViewHolder.tv3rdQuestion.setPadding(5, 0, 5, 0);
                break;
            default:
                break;
        }
    }

}
