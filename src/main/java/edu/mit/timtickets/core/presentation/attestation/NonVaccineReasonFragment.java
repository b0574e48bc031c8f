/*
 * Shows five reason buttons for not being vaccinated, fills their icons and labels from a list of
 * reason objects, and keeps at most one button highlighted at a time. The views are looked up
 * once, after the layout is inflated, and both public setters assume that lookup has run. A tap,
 * or a selection made in code by reason id, clears every highlight, paints the chosen button
 * green, looks up the matching reason in the stored list and passes it to the registered listener.
 * Each button has a fixed reason id: 1 religious, 2 medical, 3 not getting, 4 not yet, 5
 * undecided.
 */
package edu.mit.timtickets.core.presentation.attestation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReason;
import edu.mit.timtickets.core.presentation.ui.component.fontawesome.IconTextView;

import java.util.List;
import java.util.stream.IntStream;

public class NonVaccineReasonFragment  extends Fragment implements View.OnClickListener {

    private static final String TAG = "edu.mit.timtickets.core.presentation.attestation.NonVaccineReasonFragment";

    private ConstraintLayout notYetBtnLayout;
    private IconTextView notYetBtnIcon;
    private TextView notYetBtnText;

    private ConstraintLayout medicalBtnLayout;
    private IconTextView medicalBtnIcon;
    private TextView medicalBtnText;

    private ConstraintLayout religiousBtnLayout;
    private IconTextView religiousBtnIcon;
    private TextView religiousBtnText;

    private ConstraintLayout notGettingBtnLayout;
    private IconTextView notGettingBtnIcon;
    private TextView notGettingBtnText;

    private ConstraintLayout undecidedBtnLayout;
    private IconTextView undecidedBtnIcon;
    private TextView undecidedBtnText;

    /**
     * Stored only after it passes the id check in setNotEligibleReasons; until then every lookup
     * by id returns null.
     */
    List<VaccineNotEligibleReason> notEligibleReasons;

    /**
     * Holds the reason from the latest tap or selection made in code; reset() clears the
     * highlights but leaves this field as it is.
     */
    private VaccineNotEligibleReason selectedReason = null;
    /**
     * Receives every selection; it is set through setNotVaccinatingReasonListener.
     */
    private NotVaccinatedReasons listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_non_vaccine_reason, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here rather than in onCreateView means getView() already returns the inflated
        // layout that bindControls searches.
        bindControls();
    }


    /**
     * Selects a button as if it had been tapped, so the listener is notified too; for example,
     * reasonId 2 highlights the medical button and passes reason 2. Any id outside 1 to 5 only
     * clears the highlights and leaves selectedReason and the listener untouched.
     */
    public void setCurrentlySelectedReason(int reasonId){
        switch(reasonId){
            case 1 :  onClick(religiousBtnLayout); break;
            case 2 : onClick(medicalBtnLayout); break;
            case 3 : onClick(notGettingBtnLayout); break;
            case 4 : onClick(notYetBtnLayout); break;
            case 5 : onClick(undecidedBtnLayout); break;
            default: reset();
        }
    }

    /**
     * Ignored when the list is null or lacks any of the reason ids one to five, one for each
     * button. Labels and icons are matched by reasonId, not by list position. The views must
     * already be bound by onViewCreated.
     */
    public void setNotEligibleReasons(List<VaccineNotEligibleReason> notEligibleReasons){
        // Duplicate ids pass this check, and findReasonById then uses the first one in list order;
        // ids above 5 are stored but never shown.
        if(notEligibleReasons != null && IntStream.rangeClosed(1, 5).allMatch(id -> notEligibleReasons.stream().anyMatch(reason -> reason.getReasonId() == id))){
            // Each icon's text comes from a string resource named after the reason's image, so an
            // image named a-b is shown with the text of the resource ic_a_b.
            this.notEligibleReasons = notEligibleReasons;

            // not yet
            this.notYetBtnIcon.setText(getStringResourceByName(this.convertImageName(this.findReasonById(4).getImage())));
            this.notYetBtnText.setText(this.findReasonById(4).getReason());

            // religious
            this.religiousBtnIcon.setText(getStringResourceByName(this.convertImageName(this.findReasonById(1).getImage())));
            this.religiousBtnText.setText(this.findReasonById(1).getReason());

            // medical
            this.medicalBtnIcon.setText(getStringResourceByName(this.convertImageName(this.findReasonById(2).getImage())));
            this.medicalBtnText.setText(this.findReasonById(2).getReason());

            // not getting
            this.notGettingBtnIcon.setText(getStringResourceByName(this.convertImageName(this.findReasonById(3).getImage())));
            this.notGettingBtnText.setText(this.findReasonById(3).getReason());

            // not decided
            this.undecidedBtnIcon.setText(getStringResourceByName(this.convertImageName(this.findReasonById(5).getImage())));
            this.undecidedBtnText.setText(this.findReasonById(5).getReason());
        }
    }

    /**
     * Only the outer layout of each button gets this fragment as its click listener, and onClick
     * tells the buttons apart by comparing that layout's id.
     */
    private void bindControls(){
        // not yet
        notYetBtnLayout = getView().findViewById(R.id.btn_vaccine_reason_not_yet);
        notYetBtnIcon = getView().findViewById(R.id.btn_vaccine_reason_not_yet_icon);
        notYetBtnText = getView().findViewById(R.id.btn_vaccine_reason_not_yet_text);
        notYetBtnLayout.setOnClickListener(this);

        // religious
        religiousBtnLayout = getView().findViewById(R.id.btn_vaccine_reason_religious);
        religiousBtnIcon = getView().findViewById(R.id.btn_vaccine_reason_religious_icon);
        religiousBtnText = getView().findViewById(R.id.btn_vaccine_reason_religious_text);
        religiousBtnLayout.setOnClickListener(this);

        // medical
        medicalBtnLayout = getView().findViewById(R.id.btn_vaccine_reason_medical);
        medicalBtnIcon = getView().findViewById(R.id.btn_vaccine_reason_medical_icon);
        medicalBtnText = getView().findViewById(R.id.btn_vaccine_reason_medical_text);
        medicalBtnLayout.setOnClickListener(this);

        // not getting
        notGettingBtnLayout = getView().findViewById(R.id.btn_vaccine_reason_not_getting);
        notGettingBtnIcon = getView().findViewById(R.id.btn_vaccine_reason_not_getting_icon);
        notGettingBtnText = getView().findViewById(R.id.btn_vaccine_reason_not_getting_text);
        notGettingBtnLayout.setOnClickListener(this);

        // not decided
        undecidedBtnLayout = getView().findViewById(R.id.btn_vaccine_reason_undecided);
        undecidedBtnIcon = getView().findViewById(R.id.btn_vaccine_reason_undecided_icon);
        undecidedBtnText = getView().findViewById(R.id.btn_vaccine_reason_undecided_text);
        undecidedBtnLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clearing all five buttons first keeps at most one of them green; if the view matches
        // none of them, selectedReason keeps its earlier value and is sent again.
        this.reset();
        if(view.getId() == this.notYetBtnLayout.getId()){
            this.notYetBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_green_background));
            selectedReason = this.findReasonById(4);
        }
        else if(view.getId() == this.religiousBtnLayout.getId()){
            this.religiousBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_green_background));
            selectedReason = this.findReasonById(1);
        }
        else if(view.getId() == this.medicalBtnLayout.getId()){
            this.medicalBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_green_background));
            selectedReason = this.findReasonById(2);
        }
        else if(view.getId() == this.notGettingBtnLayout.getId()){
            this.notGettingBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_green_background));
            selectedReason = this.findReasonById(3);
        }
        else if(view.getId() == this.undecidedBtnLayout.getId()){
            this.undecidedBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_green_background));
            selectedReason = this.findReasonById(5);
        }

        // The listener gets null when no reason list has been stored, because findReasonById then
        // finds nothing.
        listener.reasonSelectedForNotVaccinating(selectedReason);
    }

    /**
     * A linear scan that returns the first reason with the given id, or null when the list is
     * unset or has no match.
     */
    private VaccineNotEligibleReason findReasonById(int reasonId){
        if(this.notEligibleReasons != null){
            for(VaccineNotEligibleReason reason : this.notEligibleReasons){
                if(reason.getReasonId() == reasonId){
                    return reason;
                }
            }
        }
        return null;
    }

    private String getStringResourceByName(String aString) {
        String packageName =  getContext().getPackageName();
        // getIdentifier returns 0 when no string resource has that name, so a missing icon falls
        // back to the ic_question string instead of failing in getString.
        int resId = this.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            resId = this.getResources().getIdentifier("ic_question", "string", packageName);
        }
        return getString(resId);
    }

    /**
     * Adds the prefix ic_ and turns every hyphen into an underscore, because resource names cannot
     * contain hyphens; for example, a-b-c gives ic_a_b_c.
     */
    private String convertImageName(String imageName){
        String converted = "ic_";
        converted += imageName.replace("-", "_");
        return converted;
    }

    /**
     * Gives all five buttons the unselected background; it does not touch selectedReason or notify
     * the listener.
     */
    private void reset(){
        notYetBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_no_empty));
        religiousBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_no_empty));
        medicalBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_no_empty));
        notGettingBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_no_empty));
        undecidedBtnLayout.setBackground(getContext().getDrawable(R.drawable.survey_btn_no_empty));
    }

    /**
     * Must be set before the first tap or the first setCurrentlySelectedReason call, because
     * onClick always calls it.
     */
    public void setNotVaccinatingReasonListener(NotVaccinatedReasons listener){
        this.listener = listener;
    }
}
