package edu.mit.timtickets;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import edu.mit.timtickets.stubs.VisitorApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its users do: MainActivity under Robolectric, talking to the visitor API
 * stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected VisitorApiServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new VisitorApiServer(0);
        prefs().edit().putString("BASE_URL", server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Visitors", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity with the link (or none) and waits for its first screen to leave the splash. */
    protected MainActivity launch(String link) {
        return launch(link, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity launch(String link, Intent intent) {
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.nav_host_fragment) != null);
        return activity;
    }

    /** A link that carries a visitor's token, as the invite SMS does. */
    protected static String link(String token) {
        return "https://visit.campus.example/?token=" + token;
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    protected int destination() {
        return nav().getCurrentDestination().getId();
    }

    /** Runs the main looper while background calls work, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    protected void awaitDestination(int id) {
        await(() -> nav().getCurrentDestination() != null && destination() == id);
    }

    /** Lets queued work finish when nothing visible marks its end. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** Runs 20 ms of the main looper, then gives background threads 10 ms. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
