/*
 * Holds one numbered reason with its wording and icon name; each field is set on its own and
 * nothing ties them together.
 */
package edu.mit.timtickets.core.domain;

/**
 * A reason for not being vaccinated; image names an icon, e.g. "circle-check".
 */
public class VaccineNotEligibleReason {
    /**
     * A primitive int, so a reason that was never set reads as 0 rather than null.
     */
    private int reasonId;
    private String reason;
    private String image;

    public int getReasonId() {
        return reasonId;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Prints all three fields; an unset string shows as null and an unset id as 0.
     */
    @Override
    public String toString() {
        return "VaccineNotEligibleReason{" +
                "reasonId=" + reasonId +
                ", reason='" + reason + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
