/*
 * Shows the daily attestation questionnaire, collects the visitor's answers, submits them to the
 * visitor API and then navigates according to the result. Loading runs inside a postBackground
 * task, which fetches the texts, the attestation questions and, when requested, the vaccine
 * question; a postUI task then builds an AttestationAdapter that receives this fragment as its
 * callback target. On submit, the answers are flattened and stored in settings. A disqualifying
 * answer asks for confirmation and posts at once before going to the access-denied screen.
 * Otherwise handleSaveAndNavigate posts the vaccine answer when one was added, then the stored
 * survey, marks the visitor completed and opens the access-granted or ticket screen. The fields
 * questions, mapTexts, lastSubmission and progressBar are written in postBackground tasks and read
 * in postUI tasks, so loadQuestions must run before setupQuestionList.
 */
package edu.mit.timtickets.core.presentation.attestation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.application.AppContext;
import edu.mit.timtickets.core.application.VibratorService;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReason;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReasonReponse;
import edu.mit.timtickets.core.domain.Visitor;
import edu.mit.timtickets.core.domain.api.ApiResponseBase;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestion;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionPost;
import edu.mit.timtickets.core.domain.attestation.Covid19AttestVaccineQuestionReponse;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyAnswer;
import edu.mit.timtickets.core.domain.attestation.Covid19SurveyRequest;
import edu.mit.timtickets.core.domain.attestation.Question;
import edu.mit.timtickets.core.domain.attestation.QuestionCheckState;
import edu.mit.timtickets.core.domain.attestation.QuestionResponse;
import edu.mit.timtickets.core.presentation.DividerItemDecorator;
import edu.mit.timtickets.core.presentation.FragmentBase;
import edu.mit.timtickets.core.presentation.Loader;
import edu.mit.timtickets.core.presentation.TimViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own adapter callback: enableSubmitBtn rechecks completeness after answers change,
 * and reasonSelectedForNotVaccinating stores the chosen reason that handleSaveAndNavigate later
 * sends.
 */
public class AttestationFragment extends FragmentBase implements Covid19SurveyQuestionEvents, NotVaccinatedReasons
{
    private final static String TAG = AttestationFragment.class.getName();

    /**
     * Shows the blocking progress dialogs that are held in progressBar.
     */
    private Loader loader;

    private RecyclerView recyclerView;
    /**
     * The scroll container that wraps the question list, which is why nested scrolling is turned
     * off on recyclerView.
     */
    private NestedScrollView mainView;

    /**
     * Hidden or shown by enableSubmitBtn, depending on the answer to a disclaimer question.
     */
    private TextView warningLbl;

    /**
     * Stays null until the postUI step of loadQuestions calls setupQuestionList, so callers that
     * reach it earlier must check for null, as reasonSelectedForNotVaccinating does.
     */
    private AttestationAdapter mAdapter;

    /**
     * When true, loadQuestions also fetches the not-eligible reasons and the vaccine question
     * before the regular questions.
     */
    private boolean mustGetVaccineQuestion = false;
    /**
     * Set only by addVaccineQuestion; it tells handleSaveAndNavigate to post the vaccine answer
     * and reason before the survey.
     */
    private boolean vaccineQuestionAdded = false;

    private Button btnSubmit;

    /**
     * Filled in the background from the API and then handed by reference to the adapter, so the
     * vaccine question appended by addVaccineQuestion appears in the same list that is shown and
     * submitted.
     */
    private List<Question> questions;

    /**
     * Status text built by setCurrentStatus from the visitor's attestation status and passed to
     * the adapter.
     */
    private String lastSubmission;

    /**
     * Ids given to the locally built vaccine question, so its answer can be told apart in the
     * survey: 256 for the question with server-provided options, 257 for the "all doses"
     * follow-up.
     */
    private static final int VACCINE_3_QUESTION_ID = 256, VACCINE_2_QUESTION_ID = 257;

    /**
     * Starts as an empty map, so lookups such as getOrDefault in setCurrentStatus still return
     * their defaults when the texts fail to load.
     */
    private Map<String, String> mapTexts = new HashMap<>();
    /**
     * One field is shared by the loading and submitting dialogs; each show replaces it, so a
     * dismiss always closes the most recently shown one.
     */
    private Dialog progressBar;

    public AttestationFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attestation_screen, container, false);

        getLifecycleActivity().setTitle("Daily Attestation");

        return view;
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loader = new Loader();
        setBaseView(view);

        mainView = view.findViewById(R.id.main_scrollView);
        warningLbl = view.findViewById(R.id.disqualify_warning_lbl);
        recyclerView = view.findViewById(R.id.covid19_survey2_scroll);
        btnSubmit = view.findViewById(R.id.covid19_btnSubmit);
        // The submit listener reads the adapter's live question list when it is clicked, so it
        // reflects the current answers rather than those at setup time.
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes true when at least one question is answered YES; for example, a list with
                // one YES and two NO answers gives a count of 1 and so true.
                submitClick(mAdapter.getQuestionList().stream().filter(question -> question.getState() == QuestionCheckState.YES).count() > 0);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getInstance().getContext());

        recyclerView.setLayoutManager(layoutManager);
        // Lets the list scroll together with the surrounding NestedScrollView instead of scrolling
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter can change item sizes, for example by showing follow-up questions, so the
        // list may not assume a fixed size.
        recyclerView.setHasFixedSize(false);

        loadData();

    }

    /**
     * Shows the loader first, then does all network work in a postBackground task so the UI stays
     * responsive.
     */
    private void loadData()
    {
        progressBar = loader.show(getContext(), "Loading data");

        postBackground.post(() -> {

            loadQuestions();

            // Queued after loadQuestions returns, so on the UI handler it comes after the
            // list-setup task that loadQuestions posted itself.
            postUI.post(() -> {

                progressBar.dismiss();
            });
        });
    }

    /**
     * Runs in the background; each API call that fails is logged and its field is left unchanged,
     * so later steps see null questions or the empty text map.
     */
    private void loadQuestions()
    {
        Covid19AttestVaccineQuestion vaccineQuestion = null;

        if (mustGetVaccineQuestion)
        {
            //let's get the list of possible reasons that a visitor may not be vaccinated against COVID-19
            VaccineNotEligibleReasonReponse reasonResponse = apiService.getVisitorApi().getVaccineNotEligibleReason();
            // The reasons response is only checked and logged here; nothing from it is stored.
            if (reasonResponse.getStatus() != ApiResponseStatus.SUCCESS)
            {
                Log.e(TAG, reasonResponse.getHttpCode() + " " + reasonResponse.getErrorMessage());
            }

            //get the vaccine question from the API
            Covid19AttestVaccineQuestionReponse vaccineQuestionResponse = apiService.getVisitorApi().getAttestVaccineQuestions();

            if (vaccineQuestionResponse.getStatus() == ApiResponseStatus.SUCCESS)
            {
                vaccineQuestion = vaccineQuestionResponse.getAttestVaccineQuestions();
                Log.d(TAG, vaccineQuestion.toString());
            }
            else
            {
                Log.e(TAG, vaccineQuestionResponse.getHttpCode() + " " + vaccineQuestionResponse.getErrorMessage());
            }

        }

        //load texts - as lookup
        TextResponse textResponse = apiService.getVisitorApi().getTexts(false);

        if (textResponse.getStatus() != ApiResponseStatus.SUCCESS)
        {
            Log.e(TAG, "Unable to get texts: " + textResponse.getErrorMessage());
        }
        else
        {
            // Replaces the empty default map only on success.
            mapTexts = textResponse.getTextMap();
            Log.d(TAG, "Texts found: " + mapTexts.size());
        }

        //load the attestation questions
        QuestionResponse questionReponse = apiService.getVisitorApi().getAttestationQuestions();

        if (questionReponse.getStatus() != ApiResponseStatus.SUCCESS)
        {
            Log.e(TAG, "Unable to get attestation questions: " + questionReponse.getHttpCode() + " " + questionReponse.getErrorMessage());
        }
        else
        {
            questions = questionReponse.getQuestions();
        }

        // A copy is needed because vaccineQuestion is reassigned above, and a lambda can only
        // capture effectively final locals.
        Covid19AttestVaccineQuestion finalVaccineQuestion = vaccineQuestion;
        postUI.post(() -> {
            // The user may have left the screen while the questions loaded.
            if (!isAdded()) return;

            // Must run before setupQuestionList, because the adapter is given lastSubmission,
            // which is computed here.
            setCurrentStatus();

            // Appended before the adapter is created, so the vaccine question appears as the last
            // item of the list.
            addVaccineQuestion(finalVaccineQuestion);

            //if questions is not null. save and display
            if (questions != null)
            {

                Log.d(TAG, "RecyclerView");
                DividerItemDecorator liDecorator = new DividerItemDecorator(getContext().getDrawable(R.drawable.list_invitee_seperator_line));
                recyclerView.addItemDecoration(liDecorator);

                setupQuestionList();
            }
        });

    }

    /**
     * Reads the visitor from the activity-scoped TimViewModel, which handleSaveAndNavigate updates
     * to "completed" after a successful submission.
     */
    private void setCurrentStatus()
    {
        Visitor visitor = new ViewModelProvider(this.requireActivity()).get(TimViewModel.class).getVisitor().getValue();

        // The comparison ignores case; any other status, such as "pending", leads to the reminder
        // text, which comes from the server when present and from the built-in default otherwise.
        if (!visitor.getAttestationStatus().equalsIgnoreCase("completed")) {
            lastSubmission = mapTexts.getOrDefault("visitor.attestation.reminder",
                    "You have not submitted an attestation yet");
        }
        else
        {
            lastSubmission = "You have already submitted an attestation";
        }

    }

    private void setupQuestionList()
    {
        Log.d(TAG, "setting up question list");

        mAdapter = new AttestationAdapter(questions, this, mapTexts, getContext(), lastSubmission);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Does nothing unless the server returned a question with showQuestion set; otherwise it
     * builds one of two local Question objects and appends it to questions.
     */
    private void addVaccineQuestion(Covid19AttestVaccineQuestion vaccineQuestion)
    {
        if (vaccineQuestion != null && vaccineQuestion.isShowQuestion())
        {
            Question vaccineQ = new Question();
            //"have you had all your doses"
            if (vaccineQuestion.getAnswer().equalsIgnoreCase("partially"))
            {
                // A "partially" answer, compared without regard to case, replaces the options
                // question with a fixed follow-up about completing all doses.
                vaccineQ.setText("Have you had all of your doses of the COVID-19 vaccine?");
                vaccineQ.setId(VACCINE_2_QUESTION_ID);
                vaccineQ.setStyle("allgood");
            }
            else
            {
                // The options come as one comma-separated string, and their order sets the state
                // mapping below: the first option gives NO, the second YES, the third THIRD, and
                // any other answer gives NONE. For example, options "A,B,C" with answer "b" give
                // YES.
                String[] possibleOptions = vaccineQuestion.getQuestionsOptions().split(",");
                vaccineQ.setButtonOptions(possibleOptions);
                vaccineQ.setText(vaccineQuestion.getQuestionsText());
                vaccineQ.setId(VACCINE_3_QUESTION_ID);
                vaccineQ.setStyle("good");

                if (vaccineQuestion.getAnswer().equalsIgnoreCase(possibleOptions[0]))
                    vaccineQ.setState(QuestionCheckState.NO);
                else if (vaccineQuestion.getAnswer().equalsIgnoreCase(possibleOptions[1]))
                    vaccineQ.setState(QuestionCheckState.YES);
                else if (vaccineQuestion.getAnswer().equalsIgnoreCase(possibleOptions[2]))
                    vaccineQ.setState(QuestionCheckState.THIRD);
                else
                    vaccineQ.setState(QuestionCheckState.NONE);
            }

            vaccineQ.setPage(1);
            vaccineQ.setRequired(true);
            // An empty, non-null list keeps the question on the single-answer branch in
            // submitClick.
            vaccineQ.setFollowUpQuestions(new ArrayList<>());

            questions.add(vaccineQ);

            vaccineQuestionAdded = true;
        }
    }

    /**
     * Function called when the Submit button is pressed
     */
    @Override
    public void submitClick(boolean anyYesAnswer)
    {
        // Any exception while building or saving the answers is caught and shown as a toast, and
        // nothing is posted.
        try
        {

            List<Question> questionList = mAdapter.getQuestionList();


            List<Covid19SurveyAnswer> answers = new ArrayList<Covid19SurveyAnswer>();

            // Once any question reports willDisqualify, the flag stays true for the rest of the
            // loop.
            boolean disqualifyExists = false;
            for (Question question : questionList) {
                System.out.println(question.getText() + " " + question.willDisqualify());

                if (disqualifyExists || question.willDisqualify()) {
                    disqualifyExists = true;
                }

                //register an answer. If nested questions, then flatten the list
                //check if the answer is acceptable or not
                if (!question.isAcceptableAnswer() && (question.getFollowUpQuestions() != null) && (question.getFollowUpQuestions().size() > 0)) {
                    //the followup questions need to be pushed (and answered)
                    for (Question q : question.getFollowUpQuestions()) {
                        Covid19SurveyAnswer covid19SurveyAnswer = new Covid19SurveyAnswer(q.getId(),
                                q.getState() == QuestionCheckState.YES, q.getState(), q.isDisqualify(), q.getStyle());
                        answers.add(covid19SurveyAnswer);
                    }

                    //now push the main one
                    Covid19SurveyAnswer parentAnswer = new Covid19SurveyAnswer(question.getId(),
                            question.getState() == QuestionCheckState.YES, question.getState(), question.isDisqualify(), question.getStyle());
                    parentAnswer.setDependsOnSubQuestion(true);
                    answers.add(parentAnswer);
                } else {
                    Covid19SurveyAnswer covid19SurveyAnswer = new Covid19SurveyAnswer(question.getId(),
                            question.getState() == QuestionCheckState.YES, question.getState(), question.isDisqualify(), question.getStyle());
                    answers.add(covid19SurveyAnswer);
                }
            }

            Log.d(TAG, "Answers: " + answers.size());

            // Saved before branching, because handleSaveAndNavigate reads the answers back from
            // settings rather than from this local list.
            settings.saveAnswers(answers);

            // The disqualifying path needs the user's confirmation and posts only the survey,
            // without the vaccine answer, before going to the access-denied screen; the "no"
            // button leaves the user on this screen.
            if (disqualifyExists) {
                new AlertDialog.Builder(this.getLifecycleActivity(), R.style.CustomDialogTheme).setTitle(getString(R.string.covid19_confirm_dlg_title))
                        .setMessage(getString(R.string.covid19_confirm_dlg_standard))

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(R.string.covid19_confirm_dlg_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //POST to the API
                                progressBar = loader.show(getContext(), "Submitting Answers");

                                postBackground.post(() -> {

                                    Covid19SurveyRequest survey = new Covid19SurveyRequest();
                                    // The lambda captures the local answers list, which is
                                    // effectively final, so the same entries that were saved above
                                    // are posted.
                                    survey.setAnswers(answers);

                                    ApiResponseBase result = apiService.getVisitorApi().postSurvey(survey);

                                    if (result.getStatus() == ApiResponseStatus.SUCCESS)
                                    {
                                        postUI.post(() -> {
                                            progressBar.dismiss();
                                            // Inside the anonymous listener class, this would
                                            // refer to the listener, so the fragment is named
                                            // explicitly.
                                            NavHostFragment.findNavController(AttestationFragment.this).navigate(R.id.access_denied_fragment);
                                        });
                                    }
                                    else
                                    {
                                        postUI.post(() -> {
                                            progressBar.dismiss();
                                            Toast.makeText(AppContext.getInstance().getContext(), "Error submitting answers", Toast.LENGTH_LONG).show();

                                        });
                                    }
                                });
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(R.string.covid19_confirm_dlg_no, null)
                        .show();
            } else {
                handleSaveAndNavigate();
                return;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error occurred", e);
            Toast.makeText(AppContext.getInstance().getContext(), "Error processing answers", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Rescans the whole list on each call: the button is enabled only when every question reports
     * isCompleted.
     */
    @Override
    public void enableSubmitBtn() {
        boolean enable = true;

        for (Question question : mAdapter.getQuestionList())
        {
            if (!question.isCompleted())
            {
                enable = false;
            }

            // For disclaimer questions, YES hides the warning and NO shows the question's extra
            // text; any other state leaves the label as it was.
            if (question.isDisclaimer())
            {
                if (question.getState() == QuestionCheckState.YES)
                {
                    postUI.post(() -> {
                        warningLbl.setVisibility(View.GONE);
                    });
                }
                else if (question.getState() == QuestionCheckState.NO)
                {
                    postUI.post(() -> {
                        System.out.println(question);
                        warningLbl.setVisibility(View.VISIBLE);
                        warningLbl.setText(question.getMoreText());
                    });
                }
            }
        }

        // Enabling also swaps the drawable and text colour, so the button's look always matches
        // its enabled state.
        if (enable)
        {
            btnSubmit.setBackground(getContext().getDrawable(R.drawable.default_visitor_button_background_rounded));
            btnSubmit.setTextColor(getContext().getColor(R.color.colorWhite));
            btnSubmit.setEnabled(true);
        } else
        {
            btnSubmit.setBackground(getContext().getDrawable(R.drawable.default_visitor_button_background_rounded_disabled));
            btnSubmit.setTextColor(getContext().getColor(R.color.colorBlackDisabled));
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void reasonSelectedForNotVaccinating(VaccineNotEligibleReason reason)
    {
        Log.d(TAG, "Reason selected: " + reason.getReason());
        // Stored in settings so that handleSaveAndNavigate can send it with the vaccine answer.
        settings.saveReasonForNotGettingVaccine(reason.getReason());

        // The callback can arrive before the adapter exists, and enableSubmitBtn iterates the
        // adapter's list.
        if (mAdapter != null)
            enableSubmitBtn();

    }

    /**
     * Posts in a fixed order in the background: the vaccine answer, when one was added, goes
     * first, then the survey answers saved by submitClick; navigation happens only after the
     * survey post succeeds.
     */
    private void handleSaveAndNavigate()
    {
        progressBar = loader.show(getContext(), "Submitting answers");

        postBackground.post(() -> {

            if (vaccineQuestionAdded) {
                //submit the vaccine answer and reason to save them

                Covid19AttestVaccineQuestionPost saveObj = new Covid19AttestVaccineQuestionPost();

                // Both values are read from settings; the reason is the one stored by
                // reasonSelectedForNotVaccinating.
                saveObj.setAnswer(settings.getAttestationVaccineAnswer());
                saveObj.setReason(settings.getReasonForNotGettingVaccine());

                ApiResponseBase request = apiService.getVisitorApi().postAttestVaccineQuestions(saveObj);

                if (request.getStatus() != ApiResponseStatus.SUCCESS) {
                    Log.e(TAG, "Error posting vaccine question: " + request.getHttpCode() + " " + request.getErrorMessage());
                    postUI.post(() -> {
                        progressBar.dismiss();
                        Toast.makeText(AppContext.getInstance().getContext(), "Error posting vaccine question", Toast.LENGTH_LONG).show();

                    });
                } else {
                    //else, we need to call the GET on the same endpoint to save locally - in case the person wants to view / edit their selection

                    Covid19AttestVaccineQuestionReponse getResponse = apiService.getVisitorApi().getAttestVaccineQuestions();

                    if (getResponse.getStatus() == ApiResponseStatus.SUCCESS) {
                        Log.d(TAG, getResponse.getAttestVaccineQuestions().toString());
                        try {
                            // Serialising the vaccine data can throw JsonProcessingException,
                            // which is reported with a toast.
                            settings.saveAttestationVaccineData(getResponse.getAttestVaccineQuestions());
                        } catch (JsonProcessingException e) {
                            Log.e(TAG, "Error saving vaccine question data", e);
                            postUI.post(() -> {
                                progressBar.dismiss();
                                Toast.makeText(AppContext.getInstance().getContext(), "Error saving vaccine question data", Toast.LENGTH_LONG).show();

                            });
                        }
                    }
                }
            }

            //submit the answers
            List<Covid19SurveyAnswer> answersToSubmit = settings.getAnswers();
            Covid19SurveyRequest surveyRequest = new Covid19SurveyRequest();
            surveyRequest.setAnswers(answersToSubmit);

            ApiResponseBase response = apiService.getVisitorApi().postSurvey(surveyRequest);

            if (response.getStatus() != ApiResponseStatus.SUCCESS)
            {
                Log.e(TAG, "Error submitting attestation answers : " + response.getHttpCode() + " " + response.getErrorMessage());

                postUI.post(() -> {
                    progressBar.dismiss();
                    Toast.makeText(AppContext.getInstance().getContext(), "Error submitting attestation answers", Toast.LENGTH_LONG).show();

                });
            }
            else
            {
                postUI.post(() -> {
                    progressBar.dismiss();

                    // Short haptic confirmation of a successful submission.
                    VibratorService.Vibrate(getContext(), 200);

                    // The lambda does not rebind this, so it is still the fragment here, as in the
                    // findNavController calls below.
                    TimViewModel model = new ViewModelProvider(this.requireActivity()).get(TimViewModel.class);

                    Visitor visitor = model.getVisitor().getValue();
                    // Updating the shared view model means setCurrentStatus shows the "already
                    // submitted" text the next time this screen loads.
                    visitor.setAttestationStatus("completed");
                    model.setVisitor(visitor);

                    //see if there's a ticket
                    Invite invite = model.getCurrentTicket().getValue();

                    //go to access granted if there is one, otherwise to the ticket fragment
                    if (invite != null)
                        NavHostFragment.findNavController(this).navigate(R.id.access_granted_fragment);
                    else
                        NavHostFragment.findNavController(this).navigate(R.id.ticket_fragment);
                });
            }
        });
    }
}
