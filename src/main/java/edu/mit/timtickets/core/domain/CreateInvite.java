package edu.mit.timtickets.core.domain;

/**
 * Body of a new invite, e.g. an EVENT invite for the event of a link.
 */
public class CreateInvite {
    private String inviteType;
    private String eventId;

    public String getInviteType() {
        return inviteType;
    }

    public void setInviteType(String inviteType) {
        this.inviteType = inviteType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
