package edu.mit.timtickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The launch with its link, and where the splash screen sends the visitor.
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void launchStoresTheLinkOfThisLaunchOnly() {
        prefs().edit().putString("DEEP_LINK_TOKEN", "old").putString("DEEP_LINK_EVENT", "old").commit();
        // A dynamic link carries the deep link in its "link" parameter.
        launch("https://campus.page.link/?link=https%3A%2F%2Fvisit.campus.example%2F%3Ftoken%3Dtok-ada%26event%3Dev-open-house");
        assertNotNull(activity.findViewById(R.id.nav_host_fragment));
        assertEquals("tok-ada", prefs().getString("DEEP_LINK_TOKEN", null));
        assertEquals("ev-open-house", prefs().getString("DEEP_LINK_EVENT", null));

        launch("https://visit.campus.example/?token=tok-grace");
        assertEquals("tok-grace", prefs().getString("DEEP_LINK_TOKEN", null));
        assertEquals("", prefs().getString("DEEP_LINK_EVENT", null));

        launch(null);
        assertEquals("", prefs().getString("DEEP_LINK_TOKEN", null));
    }

    @Test
    public void splashRoutesByTheVisitorsState() {
        launch(link("tok-newcomer"));
        awaitDestination(R.id.profile_fragment);
        launch(link("tok-grace"));
        awaitDestination(R.id.welcome_fragment);
        launch(link("tok-alan"));
        awaitDestination(R.id.access_denied_fragment);
        launch(link("tok-ada"));
        awaitDestination(R.id.ticket_fragment);
        assertEquals(R.id.SplashScreen, nav().getPreviousBackStackEntry().getDestination().getId());
    }

    @Test
    public void splashWithoutTokenOrInvitesGoesToLogin() {
        launch(null);
        awaitDestination(R.id.login_fragment);

        // Mary has no invites: the splash hands her to login, whose stored token carries her on.
        launch(link("tok-mary"));
        awaitDestination(R.id.ticket_fragment);
        assertEquals(R.id.login_fragment, nav().getPreviousBackStackEntry().getDestination().getId());
    }
}
