/*
 * Shows the visitor's current ticket. It watches the current Invite held by the activity-wide
 * TimViewModel and fills in the dates, colours and QR-code visibility on the UI thread. On each
 * change it also runs one background task that fetches the texts, the QR image and the visitor map
 * URL in turn, then dismisses the loading dialog. Two fields link the background results to the
 * buttons: mapTexts is passed to the how-to sheet, and visitorMapUrl is opened by the map button.
 * bindVariables must run before loadData, because loadData uses the loader and the bound views.
 */
package edu.mit.timtickets.core.presentation;

import static android.content.ContentValues.TAG;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import edu.mit.timtickets.core.R;
import edu.mit.timtickets.core.domain.AccessQrCodeResponse;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.VisitorMapResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccessGrantedFragment extends FragmentBase {

    /**
     * Dialog returned by Loader.show in loadData; it is dismissed only after the texts, QR code
     * and map calls have all returned.
     */
    private Dialog progressBar;

    private Loader loader;

    private TextView tvAccessGranted1;
    private TextView tvAccessGranted2;
    private ImageView ivQrCode;
    private LinearLayout llQrCode;
    private ImageView ivTim;
    private Button btnViewMap;
    private Button btnUpdate;
    private Button btnHowTo;
    private TextView tvFromDate;
    private TextView tvToDate;
    private TextView tvFromTime;
    private TextView tvToTime;
    private RelativeLayout rlTicketBackground;
    private TextView tvFrom;
    private TextView tvTo;
    private TextView tvType;
    private TextView tvTimTicket;

    /**
     * Starts empty, so the how-to button works before any texts arrive. loadTexts replaces the
     * whole map when its call succeeds.
     */
    private Map<String, String> mapTexts = new HashMap<>();
    private String visitorMapUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init builds the thread posters and apiService from getContext(), so it runs here, while
        // the fragment is attached and before onViewCreated calls loadData.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar().show();
        getLifecycleActivity().setTitle("Tim Ticket");
        return inflater.inflate(R.layout.fragment_access_granted_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBaseView(view);

        // Views and the loader must be bound first, because loadData shows a dialog and its
        // callbacks write to these views.
        bindVariables(view);

        loadData();
    }

    private void bindVariables(View view) {
       // The loader is created here, not in onCreate, so that it exists before loadData in
       // onViewCreated.
       loader = new Loader();

        tvAccessGranted1 = view.findViewById(R.id.tvAccessGranted1);
        tvAccessGranted2 = view.findViewById(R.id.tvAccessGranted2);

        ivQrCode = view.findViewById(R.id.iv_qrCode);
        llQrCode = view.findViewById(R.id.ll_qrCode);

        ivTim = view.findViewById(R.id.iv_tim);

        btnViewMap = view.findViewById(R.id.btn_visitor_map);
        btnUpdate = view.findViewById(R.id.btn_update_attestation);
        btnHowTo = view.findViewById(R.id.btn_how_to_sheet);

        tvFromDate = view.findViewById(R.id.tv_ticket_from_date);
        tvToDate = view.findViewById(R.id.tv_ticket_until_date);
        tvFromTime = view.findViewById(R.id.tv_ticket_from_time);
        tvToTime = view.findViewById(R.id.tv_ticket_until_time);

        tvFrom = view.findViewById(R.id.tv_ticket_from);
        tvTo = view.findViewById(R.id.tv_ticket_until);
        rlTicketBackground = view.findViewById(R.id.rl_ticket_background);
        tvType = view.findViewById(R.id.tv_ticket_type_text);
        tvTimTicket = view.findViewById(R.id.tv_ticket_timticket_text);

        // The sheet gets whatever mapTexts holds at click time. Before loadTexts succeeds, that is
        // the initial empty map, so the sheet lists no instructions.
        btnHowTo.setOnClickListener(d -> {
            HowToSheetFragment modalBottomSheet = new HowToSheetFragment();
            modalBottomSheet.setMapTexts(mapTexts);
            modalBottomSheet.show(getParentFragmentManager(), "ModalBottomSheet");
        });

        this.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the visitor_attestation destination of the navigation graph that hosts
                // this fragment.
                NavHostFragment.findNavController(AccessGrantedFragment.this)
                        .navigate(R.id.visitor_attestation);
            }
        });

        this.btnViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // visitorMapUrl is assigned only by loadMap, and only when the map call succeeds;
                // until then there is nothing to open.
                if (visitorMapUrl == null) return;
                // Hands the URL to any app that handles ACTION_VIEW for it, typically a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(visitorMapUrl));
                startActivity(browserIntent);
            }
        });
    }

    private void loadData() {
        // The dialog is not cancelable (see Loader), so it stays up until the background task
        // below posts its dismissal.
        this.progressBar = loader.show(getContext(),"Loading data");

        // Because the ViewModel is scoped to the activity, the ticket is shared with the
        // activity's other fragments. Observing with the view lifecycle stops updates once the
        // view is destroyed. Every new Invite emitted reruns the whole chain, including all three
        // network calls.
        new ViewModelProvider(requireActivity()).get(TimViewModel.class).getCurrentTicket()
                .observe(getViewLifecycleOwner(), invite -> {
                    postUI.post(() -> {
                        populateFields(invite);
                    });
                    // The three calls block and run one after another in a single background task.
                    // Each may post its own UI update, and the dismissal is posted only after all
                    // three have returned, whether or not they succeeded.
                    postBackground.post(() -> {
                        loadTexts(invite);
                        loadQrCode();
                        loadMap();
                        postUI.post(() -> {
                            progressBar.dismiss();
                        });
                    });
                });
    }

    /**
     * Blocking call made on the background task. On failure visitorMapUrl keeps its earlier value,
     * which is null on the first load, so the map button does nothing.
     */
    private void loadMap() {
        VisitorMapResponse mapResponse = apiService.getVisitorApi().getVisitorMap();
        if(mapResponse.getStatus() == ApiResponseStatus.SUCCESS){
            visitorMapUrl = mapResponse.getMap();
        }
    }

    /**
     * Blocking call. Only a successful response posts an image update; on failure the QR image
     * keeps its layout default.
     */
    private void loadQrCode() {
        AccessQrCodeResponse response = apiService.getVisitorApi().getAccessQrCode();
        if(response.getStatus() == ApiResponseStatus.SUCCESS){
            postUI.post(() -> populatePhoto(response.getAccessQrCode()));
        }
    }

    /**
     * Null bytes are skipped. BitmapFactory.decodeByteArray returns null for data it cannot
     * decode, and setting that null bitmap clears the image.
     */
    private void populatePhoto(byte[] photo) {
        if(photo != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            ivQrCode.setImageBitmap(bitmap);
        }
    }

    /**
     * A null invite leaves every view at its layout default. The invite type decides the styling:
     * EVENT, in any letter case, gets the grey theme and a delayed QR code, while any other type
     * shows the QR code at once.
     */
    private void populateFields(Invite invite){
        Log.d(TAG, "populating fields");
        if(invite != null) {
            //dates times data
            tvFromDate.setText(invite.getFormattedStartDate());
            tvToDate.setText(invite.getFormattedEndDate());
            tvFromTime.setText(invite.getFormattedStartTime());
            tvToTime.setText(invite.getFormattedEndTime());

            //invite expiry
            tvAccessGranted2.setText(invite.getFormattedExpiryDate());

            //Display event text
            if(invite.getInviteType().equalsIgnoreCase("EVENT")){
                rlTicketBackground.setBackgroundResource(R.drawable.bg_grey);
                tvAccessGranted1.setText(getString(R.string.access_granted_pre_event_text));
                tvType.setText(invite.getEventName());
                tvType.setTextColor(Color.BLACK);
                tvFromDate.setTextColor(Color.BLACK);
                tvToDate.setTextColor(Color.BLACK);
                tvFromTime.setTextColor(Color.BLACK);
                tvToTime.setTextColor(Color.BLACK);
                tvFrom.setTextColor(Color.BLACK);
                tvTo.setTextColor(Color.BLACK);
                tvTimTicket.setTextColor(Color.BLACK);
                tvTimTicket.setBackgroundResource(R.drawable.border_grey);

                ivTim.setImageResource(R.drawable.building_cropped);

                //Show the QR code once it is no earlier than one day before the invite creation date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(invite.getInviteCreationDate());
                // Example: a creation time of 09:00 on day D gives preDate 09:00 on day D-1. At
                // 10:00 on D-1 the QR code is shown; at 08:00 it stays hidden. after() is strict,
                // so exactly 09:00 still hides it. Nothing in this method hides llQrCode again, so
                // a later emission does not undo a shown QR code.
                calendar.add(Calendar.DATE, -1);
                Date preDate = calendar.getTime();
                Date now = Calendar.getInstance().getTime();
                if(now.after(preDate)) {
                    llQrCode.setVisibility(View.VISIBLE);
                    ivTim.setVisibility(View.GONE);
                    tvAccessGranted1.setText(getString(R.string.access_granted_event_text));
                }
            }
            else{
                // Non-event invites keep the layout's default ticket colours and background.
                llQrCode.setVisibility(View.VISIBLE);
                ivTim.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the background task. On failure mapTexts keeps its previous map, and the button
     * labels keep their layout text.
     */
    private void loadTexts(Invite invite) {
        TextResponse texts = apiService.getVisitorApi().getTexts(false);
        if(texts.getStatus() != ApiResponseStatus.SUCCESS){
            Log.e(TAG, "Unable to get texts: " + texts.getErrorMessage());
            return;
        }

        // This replaces the reference. A how-to sheet opened earlier still holds the map it was
        // given, while sheets opened later get this one.
        mapTexts = texts.getTextMap();
        Log.d(TAG, "Texts found: " + mapTexts.size());
        postUI.post(() -> {
            // Each label is replaced only when its key is present, so a missing key leaves the
            // layout's default text.
            if(mapTexts.containsKey("visitor.access.map.action")){
                btnViewMap.setText(mapTexts.get("visitor.access.map.action"));
            }
            if(mapTexts.containsKey("visitor.access.attest.action")){
                btnUpdate.setText(mapTexts.get("visitor.access.attest.action"));
            }
        });
    }

}
