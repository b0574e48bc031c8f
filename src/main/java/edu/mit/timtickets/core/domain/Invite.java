/*
 * Holds one visitor invite: identity, contact details, flags, and creation and expiry dates. It
 * derives a valid or expired status and display strings from those two dates. The creation date
 * serves as the start and the expiry date as the end. The formatted getters build a new
 * SimpleDateFormat on each call, and each turns a null date into empty text.
 */
package edu.mit.timtickets.core.domain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Invite for Visitor
 */
public class Invite {
    /**
     * The T and Z are quoted literals, so this formatter writes no zone offset and reads the Z as
     * plain text.
     */
    public final static SimpleDateFormat DATE_FULL_TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Date and time to the second, separated by a space, with no zone marker.
     */
    public final static SimpleDateFormat DATE_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String id;
    private String firstName;
    private String lastName;
    private String contactNumber;
    private String emailAddress;
    /**
     * Read by getFormattedStartDate and getFormattedStartTime.
     */
    private Date inviteCreationDate;
    /**
     * Read by getStatus and by every expiry and end formatter.
     */
    private Date inviteExpiryDate;
    private boolean active;
    private boolean acceptedAcknowledgement;
    private String inviterKerb;
    private String mitId;
    private String inviteType;
    private String eventId;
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

    public Date getInviteCreationDate() {
        return inviteCreationDate;
    }

    public void setInviteCreationDate(Date inviteCreationDate) {
        this.inviteCreationDate = inviteCreationDate;
    }

    public Date getInviteExpiryDate() {
        return inviteExpiryDate;
    }

    public void setInviteExpiryDate(Date inviteExpiryDate) {
        this.inviteExpiryDate = inviteExpiryDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAcceptedAcknowledgement() {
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

    /**
     * An expiry strictly before the current clock gives expired. Any other expiry, including one
     * equal to now, gives valid. inviteExpiryDate must be set, because before is called on it.
     */
    public String getStatus() {
        if (inviteExpiryDate.before(new Date())) {
            return "expired";
        } else {
            return "valid";
        }
    }

    /**
     * Joins the expiry's month-day and time with a space, for example month name, 05, a space,
     * then 02:07PM. A null expiry yields a single space.
     */
    public String getFormattedExpiryDate() {
        return getFormattedDate(getInviteExpiryDate()) + " " + getFormattedTime(getInviteExpiryDate());
    }

    public String getFormattedStartDate() {
        return getFormattedDate(getInviteCreationDate());
    }

    public String getFormattedEndDate() {
        return getFormattedDate(getInviteExpiryDate());
    }

    public String getFormattedStartTime() {
        return getFormattedTime(getInviteCreationDate());
    }

    public String getFormattedEndTime() {
        return getFormattedTime(getInviteExpiryDate());
    }

    /**
     * MMMM dd gives the full month name in the default locale and a two-digit day. A null date
     * returns an empty string.
     */
    private String getFormattedDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        if (date != null) {
            return format.format(date);
        } else {
            return "";
        }
    }

    /**
     * hh:mma gives a two-digit 12-hour clock and an AM/PM marker with no space, so 14:07 prints as
     * 02:07PM in an English locale.
     */
    private String getFormattedTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mma", Locale.getDefault());
        if (date != null) {
            return format.format(date);
        } else {
            return "";
        }
    }

    /**
     * Leaves out inviteType, eventId and eventName. inviterKerb is printed without quotes.
     */
    @Override
    public String toString() {
        return "Invite{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", inviteCreationDate=" + inviteCreationDate +
                ", inviteExpiryDate=" + inviteExpiryDate +
                ", active=" + active +
                ", acceptedAcknowledgement=" + acceptedAcknowledgement +
                ", inviterKerb=" + inviterKerb +
                ", mitId='" + mitId + '\'' +
                '}';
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
}
