/*
 * Reaches the test start screen by navigating to it from login. An unknown invite id gives a toast
 * and leaves the start button visible, while a known one passes through splash routing to the
 * welcome steps. A token given as the intent extra makes the screen move on to access denied
 * without using the form.
 */
package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The test start screen, which the navigation graph holds and no screen opens.
 */
public class TestStartTest extends AppTestBase {

    @Test
    public void inviteIdGivesATokenThenSplashRouting() {
        launch(null);
        awaitDestination(R.id.login_fragment);

        nav().navigate(R.id.test_start_fragment);
        await(() -> view(R.id.edtMitId) != null);
        ((TextView) view(R.id.edtMitId)).setText("no-such-invite");
        click(R.id.btnStart);
        // String.valueOf turns a missing toast into the text null, so the comparison cannot throw
        // before a toast appears.
        await(() -> "MIT ID not valid for a test registration".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, view(R.id.btnStart).getVisibility());

        // The field comes filled with Grace's invite id; she has not accepted the acknowledgement.
        ((TextView) view(R.id.edtMitId)).setText("241d7955-2cc7-48c8-ae66-3b1b063dccf3");
        click(R.id.btnStart);
        awaitDestination(R.id.welcome_fragment);
    }

    @Test
    public void tokenExtraSkipsTheForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("token", "tok-alan");
        launch(null, intent);
        awaitDestination(R.id.login_fragment);
        nav().navigate(R.id.test_start_fragment);
        awaitDestination(R.id.access_denied_fragment);
    }
}
