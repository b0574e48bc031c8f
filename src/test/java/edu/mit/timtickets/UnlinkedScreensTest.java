/*
 * Navigates straight to screens that no other screen opens and checks each one: the expired-invite
 * sheet with its server texts, the profile photo picker, and the chooser of reasons for not
 * getting the vaccine wired to the attestation screen. The photo test answers the picker's
 * GET_CONTENT request with a real PNG file. The reason test attaches the chooser to the activity
 * by hand and registers the attestation fragment as its listener.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.domain.VaccineNotEligibleReason;
import edu.mit.timtickets.core.presentation.attestation.AttestationFragment;
import edu.mit.timtickets.core.presentation.attestation.NonVaccineReasonFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The screens that the navigation graph or a host holds and no screen opens.
 */
public class UnlinkedScreensTest extends AppTestBase {

    @Test
    public void splashExpiredShowsTheServerTexts() {
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        // The expired sheet is reached by navigating to it from the tickets after a normal start.
        nav().navigate(R.id.splash_expired_fragment);
        await(() -> view(R.id.tvSheetExpired1) != null && text(R.id.tvSheetExpired1).equals("This invite has expired"));
        assertEquals("Please ask your host to invite you again.", text(R.id.tvSheetExpired2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picked file for real
    public void pickedPhotoShowsWithContinue() throws Exception {
        launch(null);
        awaitDestination(R.id.login_fragment);
        nav().navigate(R.id.profile_image_fragment);
        await(() -> view(R.id.btnTakePhoto) != null);
        assertEquals(View.GONE, view(R.id.btnContinue).getVisibility());

        click(R.id.btnTakePhoto);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 28 by 30 RGB image written as PNG into the cache gives the picker result a file the
        // preview can decode.
        ImageIO.write(new BufferedImage(28, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivering the result against the recorded request lets the screen's result handling
        // receive the file Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        assertNotNull(((ImageView) view(R.id.profilePictureLarge)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.btnContinue).getVisibility());
    }

    /**
     * Reports which drawable resource a chooser button's background was created from, telling the
     * highlighted button from the others.
     */
    private int drawn(NonVaccineReasonFragment host, int id) {
        Drawable background = host.getView().findViewById(id).getBackground();
        return shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void reasonChooserHighlightsOneAndAttestationSavesIt() {
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        nav().navigate(R.id.visitor_attestation);
        await(() -> view(R.id.covid19_btnSubmit) != null);
        Fragment navHost = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The attestation screen is the nav host's primary child fragment, and it becomes the
        // chooser's listener below.
        AttestationFragment attestation = (AttestationFragment) navHost.getChildFragmentManager().getPrimaryNavigationFragment();

        NonVaccineReasonFragment reasons = new NonVaccineReasonFragment();
        // commitNow attaches the chooser synchronously, so its view exists before reasons are set
        // on it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reasons).commitNow();
        reasons.setNotVaccinatingReasonListener(attestation);
        // The reasons are fetched from the test server through the same client the app uses.
        List<VaccineNotEligibleReason> served = new ApiService(activity).getVisitorApi().getVaccineNotEligibleReason().getVaccineNotEligibleReasons();
        // A list without one of the five reasons is ignored.
        reasons.setNotEligibleReasons(served.subList(0, 4));
        reasons.setNotEligibleReasons(served);

        View chooser = reasons.getView();
        assertEquals("Medical reason", ((TextView) chooser.findViewById(R.id.btn_vaccine_reason_medical_text)).getText().toString());
        // "lock-open" has an icon; "praying-hands" falls back to the question mark.
        assertEquals(activity.getString(R.string.ic_lock_open), ((TextView) chooser.findViewById(R.id.btn_vaccine_reason_not_getting_icon)).getText().toString());
        assertEquals(activity.getString(R.string.ic_question), ((TextView) chooser.findViewById(R.id.btn_vaccine_reason_religious_icon)).getText().toString());

        chooser.findViewById(R.id.btn_vaccine_reason_medical).performClick();
        assertEquals(R.drawable.survey_btn_green_background, drawn(reasons, R.id.btn_vaccine_reason_medical));
        assertEquals("Medical reason", prefs().getString("REASON_FOR_NOT_GETTING_VACCINE", null));

        chooser.findViewById(R.id.btn_vaccine_reason_religious).performClick();
        assertEquals(R.drawable.survey_btn_green_background, drawn(reasons, R.id.btn_vaccine_reason_religious));
        // Choosing a second reason moves the highlight: the first button returns to the empty
        // background and the saved reason is replaced, so one button is highlighted at a time.
        assertEquals(R.drawable.survey_btn_no_empty, drawn(reasons, R.id.btn_vaccine_reason_medical));
        assertEquals("Religious belief", prefs().getString("REASON_FOR_NOT_GETTING_VACCINE", null));
    }
}
