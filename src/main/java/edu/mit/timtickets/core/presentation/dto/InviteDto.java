/*
 * Mirrors the invite JSON field by field. Jackson maps each annotated key onto a private field and
 * skips unknown keys, and the getters hand the raw values on. Ids and dates stay strings here, and
 * the two flags are primitive booleans. toString prints every field.
 */
package edu.mit.timtickets.core.presentation.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wire shape of an invite. Dates travel as strings; InviteMapper parses them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteDto {

    @JsonProperty("id")
    private String id;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("contactNumber")
    private String contactNumber;

    @JsonProperty("emailAddress")
    private String emailAddress;

    /**
     * Kept as the raw text from the server; no format is checked here, so a malformed date only
     * shows up where it is parsed.
     */
    @JsonProperty("inviteCreationDate")
    private String inviteCreationDate;

    /**
     * Same raw-string handling as the creation date; an absent key leaves null, not a default
     * date.
     */
    @JsonProperty("inviteExpiryDate")
    private String inviteExpiryDate;

    /**
     * A primitive boolean, so a missing key reads as false and cannot be told apart from an
     * explicit false.
     */
    @JsonProperty("active")
    private boolean active;

    /**
     * A boolean here, while Visitor keeps a field of the same name as an int.
     */
    @JsonProperty("acceptedAcknowledgement")
    private boolean acceptedAcknowledgement;

    @JsonProperty("inviterKerb")
    private String inviterKerb;

    @JsonProperty("mitId")
    private String mitId;

    /**
     * The same key that CreateInvite sends; nothing here limits its values.
     */
    @JsonProperty("inviteType")
    private String inviteType;

    /**
     * Paired with eventName; both stay null when the JSON lacks them.
     */
    @JsonProperty("eventId")
    private String eventId;

    @JsonProperty("eventName")
    private String eventName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getInviteCreationDate() {
        return inviteCreationDate;
    }

    public void setInviteCreationDate(String inviteCreationDate) {
        this.inviteCreationDate = inviteCreationDate;
    }

    public String getInviteExpiryDate() {
        return inviteExpiryDate;
    }

    public void setInviteExpiryDate(String inviteExpiryDate) {
        this.inviteExpiryDate = inviteExpiryDate;
    }

    /**
     * Named getActive rather than isActive; Jackson still derives the property active from it,
     * which agrees with the field's JsonProperty.
     */
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Also a get-style boolean getter; it maps to the same acceptedAcknowledgement key as the
     * field.
     */
    public boolean getAcceptedAcknowledgement() {
        return acceptedAcknowledgement;
    }

    public void setAcceptedAcknowledgement(boolean acceptedAcknowledgement) {
        this.acceptedAcknowledgement = acceptedAcknowledgement;
    }

    public String getInviterKerb() {
        return inviterKerb;
    }

    public void setInviterKerb(String inviterKerb) {
        this.inviterKerb = inviterKerb;
    }

    public String getMitId() {
        return mitId;
    }

    public void setMitId(String mitId) {
        this.mitId = mitId;
    }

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

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Prints all fourteen fields, quoting the strings and leaving the two booleans bare.
     */
    @Override
    public String toString() {
        return "InviteDto{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", inviteCreationDate='" + inviteCreationDate + '\'' +
                ", inviteExpiryDate='" + inviteExpiryDate + '\'' +
                ", active=" + active +
                ", acceptedAcknowledgement=" + acceptedAcknowledgement +
                ", inviterKerb='" + inviterKerb + '\'' +
                ", mitId='" + mitId + '\'' +
                ", inviteType='" + inviteType + '\'' +
                ", eventId='" + eventId + '\'' +
                ", eventName='" + eventName + '\'' +
                '}';
    }
}
