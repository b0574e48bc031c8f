/*
 * Adds to ApiResponseBase a list of Invite under the name invites, not InviteListResponse's
 * inviteList; the list stays null until set.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

import java.util.List;

public class InviteResponse extends ApiResponseBase {
    private List<Invite> invites;

    public List<Invite> getInvites() {
        return invites;
    }

    public void setInvites(List<Invite> invites) {
        this.invites = invites;
    }
}
