package edu.mit.timtickets.core.domain;

/**
 * Body of the OTP calls: the mobile number, and the code once the visitor has it.
 */
public class Otp {
    private String contactNumber;
    private String otp;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    @Override
    public String toString() {
        return "Otp{" +
                "contactNumber='" + contactNumber + '\'' +
                ", otp='" + otp + '\'' +
                '}';
    }
}
