/*
 * Shows an attestation survey in a RecyclerView. Adapter position 0 is a header with instruction
 * text and the last submission, and each later position p shows entry p-1 of questionList as a row
 * of answer buttons. A tap on a row button writes the answer state into the shared question list,
 * may open a nested list of follow-up questions, and then calls notifyDataSetChanged so every row
 * rebinds. Binding calls setQuestion first and then one of two styling methods, chosen by whether
 * the question has exactly three button options. Follow-up answers are copied back into the shared
 * list by id, and the outer events listener is asked to enable the submit button after each row
 * bind and each follow-up change.
 */
package edu.mit.timtickets.core.presentation.attestation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.domain.attestation.QuestionCheckState;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class AttestationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType: the header at position 0, a horizontal row, and a
     * layout with the buttons below for questions with exactly three options.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_ITEM_BUTTONS_BELOW = 2;
    private final static boolean ALLOW_THREEWAY_STATE = false;
    /**
     * Outer listener; its enableSubmitBtn is called after every row bind and after follow-up
     * answers are copied back.
     */
    private Covid19SurveyQuestionEvents events;
    /**
     * Held as passed, not copied; button taps and follow-up changes set the states of its
     * questions in place.
     */
    private List<Question> questionList;
    /**
     * Header texts, looked up by key in HeaderViewHolder.
     */
    private Map<String, String> textsHM;
    private Context ctx;
    private String lastSubmission;
    /**
     * Seven density-independent pixels converted to raw pixels in the constructor, used as side
     * padding in three-option rows.
     */
    int padding_7dp;

    /**
     * Returns the same list the adapter changes, so callers read the current answers from it.
     */
    public List<Question> getQuestionList() {
        return questionList;
    }


    /**
     * Holds one question row and is also the events listener of its own nested follow-up adapter,
     * so follow-up changes reach enableSubmitBtn below.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements Covid19SurveyQuestionEvents {
        public final TextView tvText;
        public final TextView tvNo;
        public final TextView tvYes;
        public final TextView tv3rdQuestion;
        /**
         * Nested adapter over the follow-up list; kept across rebinds of the same list and
         * replaced only when follow-ups open for a different list.
         */
        private SubQuestionAdapter mAdapter;

        private RecyclerView recyclerView;

        /**
         * Set by setQuestion; the click listeners read it, so they act on whatever question this
         * recycled holder was last bound to.
         */
        Question question;

        public MyViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.covid19_survey_question);
            tvNo = view.findViewById(R.id.survey_tv_no);
            tvYes = view.findViewById(R.id.survey_tv_yes);
            tv3rdQuestion = view.findViewById(R.id.survey_tv_3rd);

            recyclerView = view.findViewById(R.id.attestation_subitems);
            // Follow-ups start hidden; setQuestion decides their visibility on each bind.
            recyclerView.setVisibility(View.GONE);

            tvNo.setOnClickListener(clicked_view -> {
                if (question.getState() != QuestionCheckState.NO) {
                    question.setState(QuestionCheckState.NO);
                }
                try {
                    // Copies the state to the first list entry with the same id, which is normally
                    // the bound object itself, since it came from questionList. When no entry
                    // matches, get() throws NoSuchElementException, which is ignored.
                    Question original = questionList.stream().filter(q -> q.getId() == question.getId()).findFirst().get();
                    original.setState(question.getState());
                } catch (NoSuchElementException ignored) {

                }

                // On No, follow-ups open only for "good" style in any letter case. For example, a
                // "good" question with two follow-ups answered No shows a two-row nested list,
                // while a "bad" question answered No hides it.
                if (question.getStyle().equalsIgnoreCase("good")) {
                    if (question.getFollowUpQuestions().size() > 0) {
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setNestedScrollingEnabled(false);
                        // Without nested scrolling and with a non-fixed size, the inner list grows
                        // with its rows inside the outer scroll.
                        recyclerView.setHasFixedSize(false);

                        mAdapter = new SubQuestionAdapter(question.getFollowUpQuestions(), ctx, this);

                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                // Rebinds every row, which reruns setQuestion and the styling for this row and
                // calls events.enableSubmitBtn once for each bound row.
                notifyDataSetChanged();
            });

            tvYes.setOnClickListener(clicked_view -> {
                if (question.getState() != QuestionCheckState.YES) {
                    question.setState(QuestionCheckState.YES);
                }
                try {
                    Question original = questionList.stream().filter(q -> q.getId() == question.getId()).findFirst().get();
                    original.setState(question.getState());
                } catch (NoSuchElementException ignored) {

                }
                // Mirror of the No listener: on Yes, follow-ups open only for "bad" style.
                if (question.getStyle().equalsIgnoreCase("bad")) {
                    if (question.getFollowUpQuestions().size() > 0) {
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setHasFixedSize(false);

                        mAdapter = new SubQuestionAdapter(question.getFollowUpQuestions(), ctx, this);

                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            });

            tv3rdQuestion.setOnClickListener(clicked_view -> {
                if (question.getState() != QuestionCheckState.THIRD) {
                    question.setState(QuestionCheckState.THIRD);
                }
                // Unlike the two listeners above, nothing catches a missing id here, so get()
                // throws NoSuchElementException out of the click.
                Question original = questionList.stream().filter(q -> q.getId() == question.getId()).findFirst().get();
                original.setState(question.getState());
                // The third answer never opens follow-ups.
                recyclerView.setVisibility(View.GONE);
                notifyDataSetChanged();
            });
        }

        /**
         * Needs at least three options. Each label gets its first letter upper-cased, so "not
         * sure" becomes "Not sure".
         */
        private  void setup3Questions() {
            tv3rdQuestion.setVisibility(View.VISIBLE);
            tvNo.setText(capitalize(question.getButtonOptions()[0]));
            tvYes.setText(capitalize(question.getButtonOptions()[1]));
            tv3rdQuestion.setText(capitalize(question.getButtonOptions()[2]));
        }

        public Question getQuestion() {
            return question;
        }

        /**
         * Must run before the row is styled: it sets the question the click listeners act on,
         * shows or hides the third button, and shows the follow-ups only when this question's
         * answer has opened them, since a recycled holder may still show another question's.
         */
        public void setQuestion(Question question) {
            this.question = question;
            if(question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
                setup3Questions();
            } else {
                tv3rdQuestion.setVisibility(View.GONE);
            }
            // Same rule as the click listeners: state YES with style "Bad" and one follow-up opens
            // the list, while state NO with style "bad" keeps it closed.
            boolean followUpsOpen = (question.getState() == QuestionCheckState.NO && question.getStyle().equalsIgnoreCase("good")
                    || question.getState() == QuestionCheckState.YES && question.getStyle().equalsIgnoreCase("bad"))
                    && question.getFollowUpQuestions().size() > 0;
            // The identity check keeps the existing nested adapter, and its rows' state, when the
            // same question is rebound after notifyDataSetChanged; a new adapter is built only for
            // a different follow-up list.
            if (followUpsOpen && (mAdapter == null || mAdapter.getQuestionList() != question.getFollowUpQuestions())) {
                recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                mAdapter = new SubQuestionAdapter(question.getFollowUpQuestions(), ctx, this);
                recyclerView.setAdapter(mAdapter);
            }
            recyclerView.setVisibility(followUpsOpen ? View.VISIBLE : View.GONE);
        }

        /**
         * Reached through the nested follow-up adapter this holder passed itself to, so mAdapter
         * is set by then. Copies each nested state to every follow-up, under any question, with a
         * matching id, then forwards the call to the outer listener.
         */
        @Override
        public void enableSubmitBtn() {
            // Copy the sub-question states from the nested adapter back into the main list
            for(Question q: questionList) {
                // Three nested loops compare every follow-up of every question against every row
                // of the nested list.
                for(Question subQ: q.getFollowUpQuestions()) {
                    for(Question newQ: mAdapter.getQuestionList()) {
                        if(subQ.getId() == newQ.getId()) {
                            subQ.setState(newQ.getState());
                        }
                    }
                }
            }
            events.enableSubmitBtn();
        }

        /**
         * Does nothing for a row holder.
         */
        @Override
        public void submitClick(boolean anyYesAnswer) {

        }
    }   // End MyViewHolder

    /**
     * Upper-cases only the first character. The target must be non-null and at least one character
     * long, or substring throws.
     */
    private String capitalize(String target) {
        return target.substring(0, 1).toUpperCase() + target.substring(1);
    }

    /**
     * Paints the No and Yes buttons for questions without exactly three options. An unchosen
     * button gets the empty outline and its label, while the chosen one gets a filled background
     * and an empty label. A THIRD state matches no case and leaves the views as they were.
     */
    private void handleTwoButtonStyle(MyViewHolder holder, Question question) {
        String questionText_no = "No";
        String questionText_yes = "Yes";
        // 3rd question is hidden unless three button options are given.
        holder.tv3rdQuestion.setVisibility(View.GONE);

        // With exactly three options, the first two labels are used as given, without
        // capitalizing, and the third button is shown.
        if(question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
            questionText_no = question.getButtonOptions()[0];
            questionText_yes = question.getButtonOptions()[1];
            holder.tv3rdQuestion.setVisibility(View.VISIBLE);
        }
        switch (question.getState()) {
            case NONE:
                holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvNo.setText(questionText_no);

                holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvYes.setText(questionText_yes);
                break;
            case YES:
                holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvNo.setText(questionText_no);
                // Padding is cleared only on the unchosen button in the YES and NO cases; NONE
                // leaves padding as it was.
                holder.tvNo.setPadding(0,0,0,0);

                // These style checks are case-sensitive. A chosen Yes gets survey_btn_no for "bad"
                // and survey_btn_yes for every other style.
                if (question.getStyle().equals("bad")) {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no));
                } else if (question.getStyle().equals("allgood")) {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                } else {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                }
                holder.tvYes.setText("");
                break;
            case NO:
                {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                    holder.tvYes.setText(questionText_yes);
                    holder.tvYes.setPadding(0,0,0,0);

                    // A chosen No gets survey_btn_yes for "bad" and "allgood", and survey_btn_no
                    // otherwise, so a "good" question answered No shows survey_btn_no.
                    if (question.getStyle().equals("bad")) {
                        holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                    } else if (question.getStyle().equals("allgood")) {
                        holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_yes));
                    } else {
                        holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no));
                    }
                    holder.tvNo.setText("");
                    break;
                }
        }
    }

    /**
     * Paints three-option rows. Every unchosen button gets the empty outline, its capitalized
     * label and WRAP_CONTENT width, while the chosen one gets a red or green background by style.
     * The chosen button's label is not set here, because setQuestion runs first and has already
     * set all three labels through setup3Questions.
     */
    private void handleThreeButtonStyle(MyViewHolder holder, Question question) {
        String questionText_no = "No";
        String questionText_yes = "Yes";
        String questionText_3rdquestion = null;
        if(question.getButtonOptions() != null) {
            questionText_no = capitalize(question.getButtonOptions()[0]);
            questionText_yes = capitalize(question.getButtonOptions()[1]);
            // With only two options, the third label stays null.
            if (question.getButtonOptions().length > 2) questionText_3rdquestion = capitalize(question.getButtonOptions()[2]);
        }
        switch (question.getState()) {
            case NONE:
                // text_no

                holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvNo.setText(questionText_no);
                ViewGroup.LayoutParams noParams = holder.tvNo.getLayoutParams();
                noParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvNo.setLayoutParams(noParams);
                // A side padding of 5 is raw pixels and does not scale with density, unlike
                // padding_7dp.
                holder.tvNo.setPadding(5,0,5,0);
                // text_yes

                holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvYes.setText(questionText_yes);
                ViewGroup.LayoutParams yesParams = holder.tvYes.getLayoutParams();
                yesParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvYes.setLayoutParams(yesParams);
                holder.tvYes.setPadding(padding_7dp,0,padding_7dp,0);

                // 3rd_option

                holder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tv3rdQuestion.setText(questionText_3rdquestion);
                ViewGroup.LayoutParams otherParams = holder.tv3rdQuestion.getLayoutParams();
                otherParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tv3rdQuestion.setLayoutParams(otherParams);
                holder.tv3rdQuestion.setPadding(5,0,5,0);
                break;
            case YES:
                holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvNo.setText(questionText_no);
                ViewGroup.LayoutParams noParams2 = holder.tvNo.getLayoutParams();
                noParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvNo.setLayoutParams(noParams2);
                holder.tvNo.setPadding(5,0,5,0);

                holder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tv3rdQuestion.setText(questionText_3rdquestion);
                ViewGroup.LayoutParams otherParams2 = holder.tv3rdQuestion.getLayoutParams();
                otherParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tv3rdQuestion.setLayoutParams(otherParams2);
                // The third button takes padding_7dp in the YES case but 5 pixels in the NONE and
                // NO cases.
                holder.tv3rdQuestion.setPadding(padding_7dp,0,padding_7dp,0);

                // A chosen Yes turns red for "bad" style and green for any other.
                if (question.getStyle().equals("bad")) {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                } else {
                    holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                }

                break;
            case NO:
            {
                holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvYes.setText(questionText_yes);
                ViewGroup.LayoutParams yesParams2 = holder.tvYes.getLayoutParams();
                yesParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvYes.setLayoutParams(yesParams2);
                holder.tvYes.setPadding(padding_7dp,0,padding_7dp,0);

                holder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tv3rdQuestion.setText(questionText_3rdquestion);
                ViewGroup.LayoutParams otherParams3 = holder.tv3rdQuestion.getLayoutParams();
                otherParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tv3rdQuestion.setLayoutParams(otherParams3);
                holder.tv3rdQuestion.setPadding(5,0,5,0);

                // A chosen No is the reverse: green for "bad", red otherwise.
                if (question.getStyle().equals("bad")) {
                    holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                } else {
                        holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                }
                break;
                }
            case THIRD:
            {
                // No
                holder.tvNo.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvNo.setText(questionText_no);
                ViewGroup.LayoutParams noParams4 = holder.tvNo.getLayoutParams();
                noParams4.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvNo.setLayoutParams(noParams4);
                holder.tvNo.setPadding(5,0,5,0);
                // Yes
                holder.tvYes.setBackground(ctx.getDrawable(R.drawable.survey_btn_no_empty));
                holder.tvYes.setText(questionText_yes);
                ViewGroup.LayoutParams yesParams3 = holder.tvYes.getLayoutParams();
                yesParams3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvYes.setLayoutParams(yesParams3);
                holder.tvYes.setPadding(padding_7dp,0,padding_7dp,0);

                // 3rd text
                if (question.getStyle().equals("good")) {
                    holder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_green_background));
                } else {
                    holder.tv3rdQuestion.setBackground(ctx.getDrawable(R.drawable.survey_btn_red_background));
                }

                break;
            }
        }
    }

    /**
     * Fills the header once, when it is created, not on bind. The instruction and title texts come
     * from textsHM when their keys exist, otherwise the layout's own text stays, and the status
     * line shows lastSubmission.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeader;
        private TextView tvStatus;
        private TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            tvHeader = view.findViewById(R.id.covid19_survey_tvHeader);
            tvStatus = view.findViewById(R.id.covid19_home_tvLastSub);
            tvTitle = view.findViewById(R.id.covid19_home_tvTitle);

            if (textsHM.containsKey("covid19.questions.instructions")) {
                tvHeader.setText(textsHM.get("covid19.questions.instructions"));
            }
            if (textsHM.containsKey("visitor.attestation.info")) {
                tvTitle.setText(textsHM.get("visitor.attestation.info"));
            }
            tvStatus.setText(lastSubmission);
        }
    }

    public AttestationAdapter(List<Question> questionList, Covid19SurveyQuestionEvents events, Map<String, String> textsHM, Context ctx, String lastSubmission) {
        this.questionList = questionList;
        this.events = events;
        this.textsHM = textsHM;
        this.ctx = ctx;
        this.lastSubmission = lastSubmission;

        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Converts 7 dp to pixels with rounding. At density 2.625, 7 × 2.625 + 0.5 = 18.875, which
        // truncates to 18; at density 2, 14.5 truncates to 14.
        this.padding_7dp = (int) (7 * scale + 0.5f);
    }

    /**
     * Three-option questions get the layout with the buttons below and the others the horizontal
     * one, both held by MyViewHolder. An unknown type returns null, though getItemViewType yields
     * only the three constants.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View itemView;
        if (type == TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visitor_access_survey_v2_horizontal, parent, false);
            return new AttestationAdapter.MyViewHolder(itemView);
        } else if (type == TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visitor_access_survey_header_v2, parent, false);
            return new AttestationAdapter.HeaderViewHolder(itemView);
        } else if ( type == TYPE_ITEM_BUTTONS_BELOW) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visitor_access_survey_v2, parent, false);
            return new AttestationAdapter.MyViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header holder needs no binding, since it was filled when created.
        if (holder instanceof AttestationAdapter.MyViewHolder) {
            AttestationAdapter.MyViewHolder mHolder = (AttestationAdapter.MyViewHolder)holder;
            // Position 0 is the header, so position p shows entry p-1; position 3, for example,
            // binds questionList.get(2).
            Question question = questionList.get(position-1);
            if(question!=null){
                // setQuestion must run before styling, because it sets the three-option labels
                // that handleThreeButtonStyle leaves in place.
                mHolder.setQuestion(question);
                mHolder.tvText.setText(question.getText());
                if(question.getButtonOptions() != null && question.getButtonOptions().length == 3) {
                    handleThreeButtonStyle(mHolder, question);
                } else{
                    handleTwoButtonStyle(mHolder, question);
                }
                // Runs on every row bind, so a notifyDataSetChanged triggers it once per visible
                // row.
                events.enableSubmitBtn();
            }
        }
    }

    /**
     * Uses the same test as onBindViewHolder: exactly three options selects the layout with the
     * buttons below.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        else if(questionList.get(position-1).getButtonOptions() != null && questionList.get(position-1).getButtonOptions().length==3){
            return TYPE_ITEM_BUTTONS_BELOW;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty list shows the header alone.
        return questionList.size() + 1;
    }
}
