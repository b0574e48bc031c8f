/*
 * Carries the visitor's names, contact details, acknowledgement flag and attestation status as
 * plain fields with getters and setters, plus a toString that prints them all.
 */
package edu.mit.timtickets.core.domain;

/**
 * The signed-in visitor, read straight from the API's JSON.
 */
public class Visitor {
    private String firstName;
    private String lastName;
    private String contactNumber;
    private String emailAddress;
    /**
     * An int rather than a boolean, so an unset value reads as 0; InviteDto keeps a field of the
     * same name as a boolean.
     */
    private int acceptedAcknowledgement;
    /**
     * Free text with no allowed set fixed here; the tests read values such as completed and
     * disqualify from the server's visitor record.
     */
    private String attestationStatus;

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

    public int getAcceptedAcknowledgement() {
        return acceptedAcknowledgement;
    }

    public void setAcceptedAcknowledgement(int acceptedAcknowledgement) {
        this.acceptedAcknowledgement = acceptedAcknowledgement;
    }

    public String getAttestationStatus() {
        return attestationStatus;
    }

    public void setAttestationStatus(String attestationStatus) {
        this.attestationStatus = attestationStatus;
    }

    /**
     * Prints all six fields; unset strings show as null and an unset acknowledgement as 0.
     */
    @Override
    public String toString() {
        return "Visitor{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", acceptedAcknowledgement=" + acceptedAcknowledgement +
                ", attestationStatus='" + attestationStatus + '\'' +
                '}';
    }
}
