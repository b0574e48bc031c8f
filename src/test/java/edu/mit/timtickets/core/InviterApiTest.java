/*
 * Calls the VisitorApi client directly against the test server, without any screen, and checks the
 * stored records after each call. The tests cover the inviter's listing, reinvite, update and
 * deletion of an invite, and refreshing an expired admin token through a listener. They also cover
 * storing a rotated visitor token and answering texts and invites from cache once the server is
 * stopped. The admin token and refresh listener are set through static calls on ApiService, so
 * each test sets them before calling.
 */
package edu.mit.timtickets.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import edu.mit.timtickets.AppTestBase;
import edu.mit.timtickets.core.application.ApiService;
import edu.mit.timtickets.core.application.AppContext;
import edu.mit.timtickets.core.domain.Invite;
import edu.mit.timtickets.core.domain.InviteListResponse;
import edu.mit.timtickets.core.domain.TextResponse;
import edu.mit.timtickets.core.domain.api.ApiResponseStatus;
import edu.mit.timtickets.core.domain.api.VisitorApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The API client calls of the inviter side, token refresh and rotation, and the caches.
 */
public class InviterApiTest extends AppTestBase {
    private VisitorApi api;

    @Before
    public void client() {
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        api = new ApiService(RuntimeEnvironment.getApplication()).getVisitorApi();
    }

    /**
     * Finds an invite record on the server by id, or returns null once it has been deleted.
     */
    private JsonNode stored(String inviteId) {
        for (JsonNode invite : server.invites()) {
            if (invite.get("id").asText().equals(inviteId)) {
                return invite;
            }
        }
        return null;
    }

    @Test
    public void inviterManagesItsInvites() {
        ApiService.setCognitoToken("adm-inviter");
        InviteListResponse list = api.getAdminInvites();
        assertEquals(5, list.getInviteList().size());
        Invite invite = list.getInviteList().stream().filter(i -> i.getId().equals("inv-newcomer")).findFirst().get();

        invite.setEmailAddress("newcomer@example.com");
        // With false the email change is saved without counting a reinvite; true adds one to
        // reinvites.
        assertEquals(204, api.sendReInvite(invite, false).getHttpCode());
        assertEquals("newcomer@example.com", stored("inv-newcomer").get("emailAddress").asText());
        // path gives a missing node, read as 0, when the record has no reinvites field yet.
        assertEquals(0, stored("inv-newcomer").path("reinvites").asInt());
        assertEquals(204, api.sendReInvite(invite, true).getHttpCode());
        assertEquals(1, stored("inv-newcomer").path("reinvites").asInt());

        // Updating the invite's visitor uses the visitor token rather than the admin one.
        api.setToken("tok-newcomer");
        invite.setMitId("912345678");
        assertEquals(204, api.updateInviteVisitor(invite).getHttpCode());
        assertEquals("912345678", stored("inv-newcomer").get("mitId").asText());

        assertEquals(204, api.deleteInvite("inv-newcomer").getHttpCode());
        assertEquals(null, stored("inv-newcomer"));
        assertTrue(api.deleteInvite("inv-newcomer").isError());
    }

    @Test
    public void expiredTokenIsRefreshedOnceTheListenerSaysYes() {
        ApiService.setCognitoToken("adm-expired");
        // A listener returning false leaves the response marked as an expired token.
        ApiService.setCognitoTokenRefreshListener(() -> false);
        InviteListResponse refused = api.getAdminInvites();
        assertTrue(refused.isTokenExpired());

        // When the listener renews the token and returns true, the list comes back, and asked
        // shows the listener was called a single time.
        AtomicInteger asked = new AtomicInteger();
        ApiService.setCognitoTokenRefreshListener(() -> {
            asked.incrementAndGet();
            ApiService.setCognitoToken("adm-inviter");
            return true;
        });
        InviteListResponse list = api.getAdminInvites();
        assertEquals(1, asked.get());
        assertEquals(200, list.getHttpCode());
        assertEquals(5, list.getInviteList().size());
    }

    @Test
    public void rotatedTokenIsStored() {
        api.setToken("tok-rotate");
        api.getTexts(true);
        // After a call made with tok-rotate, the access token in preferences is the one the server
        // replied with.
        assertEquals("tok-katherine", prefs().getString("ACCESS_TOKEN", null));
    }

    @Test
    public void textsAndInvitesComeFromTheCacheUnlessForced() {
        api.setToken("tok-ada");
        TextResponse texts = api.getTexts(true);
        assertEquals(200, texts.getHttpCode());
        assertEquals(2, api.getVisitorInvites(true).getInvites().size());

        server.stop();
        // With the server stopped, unforced calls return the cached results, while forced ones
        // report a failed request.
        assertEquals(texts.getTextMap(), api.getTexts(false).getTextMap());
        assertEquals(2, api.getVisitorInvites(false).getInvites().size());
        assertEquals(ApiResponseStatus.CONNECTION_ERROR, api.getTexts(true).getStatus());
        assertFalse(api.getVisitorInvites(true).getStatus() == ApiResponseStatus.SUCCESS);
    }
}
