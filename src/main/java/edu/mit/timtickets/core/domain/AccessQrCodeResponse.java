package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class AccessQrCodeResponse extends ApiResponseBase {

    /**
     * The field is named photo, but it is exposed as the access QR code bytes.
     */
    private byte[] photo;

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getAccessQrCode() {
        return photo;
    }

    public void setAccessQrCode(byte[] photo) {
        this.photo = photo;
    }
}
