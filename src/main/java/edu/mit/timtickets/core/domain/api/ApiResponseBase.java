/*
 * Holds the common result of an API call: HTTP code, raw body, error message, status and any
 * thrown cause. Response types extend it to add their payload. isError looks only at the HTTP
 * code. isTokenExpired matches two fixed expiry messages for 401 and 403.
 */
package edu.mit.timtickets.core.domain.api;

import java.net.HttpURLConnection;

public class ApiResponseBase {
    private int httpCode;
    private String errorMessage;
    private String bodyRaw;
    private ApiResponseStatus status;
    private Throwable errorDetail;

    public ApiResponseBase() {
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Any code outside 200 to 299 counts as an error. This includes the default 0 when no code was
     * ever set.
     */
    public boolean isError() {
        return this.getHttpCode() < HttpURLConnection.HTTP_OK || this.getHttpCode() > 299;
    }

    public ApiResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ApiResponseStatus status) {
        this.status = status;
    }

    public String getBodyRaw() {
        return bodyRaw;
    }

    public void setBodyRaw(String bodyRaw) {
        this.bodyRaw = bodyRaw;
    }

    public Throwable getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(Throwable errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Each check needs both the code and the message, compared ignoring case. The code test runs
     * first, so the message is read only for 403 or 401. For those codes a null message throws
     * NullPointerException.
     */
    public boolean isTokenExpired() {
        boolean accessTokenExpired = getHttpCode() == HttpURLConnection.HTTP_FORBIDDEN && getErrorMessage().equalsIgnoreCase("Forbidden: Access Token has expired");
        boolean incomingTokenExpired = getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED && getErrorMessage().equalsIgnoreCase("The incoming token has expired");
        return incomingTokenExpired || accessTokenExpired;
    }

    /**
     * Leaves out errorDetail.
     */
    @Override
    public String toString() {
        return "ApiResponseBase{" + "\n" +
                "httpCode=" + httpCode +
                ", \n" +
                "errorMessage='" + errorMessage + '\'' +
                ", \n" +
                "bodyRaw='" + bodyRaw + '\'' +
                ", \n" +
                "status=" + status +
                '}';
    }
}
