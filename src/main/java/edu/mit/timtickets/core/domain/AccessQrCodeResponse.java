/*
 * Carries the shared API response fields plus the access QR code as raw bytes.
 */
package edu.mit.timtickets.core.domain;

import edu.mit.timtickets.core.domain.api.ApiResponseBase;

public class AccessQrCodeResponse extends ApiResponseBase {

    private byte[] accessQrCode;

    public byte[] getAccessQrCode() {
        return accessQrCode;
    }

    public void setAccessQrCode(byte[] accessQrCode) {
        this.accessQrCode = accessQrCode;
    }
}
