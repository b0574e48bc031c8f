/*
 * Lists response outcomes, each paired with an HTTP code. CONNECTION_ERROR, HTTP_PROTOCOL_ERROR
 * and URL_MALFORMED carry 0, which is not an HTTP status.
 */
package edu.mit.timtickets.core.domain.api;

import javax.net.ssl.HttpsURLConnection;

/**
 * Enum for response status
 */
public enum ApiResponseStatus {
    CREATED(HttpsURLConnection.HTTP_CREATED),
    SUCCESS(HttpsURLConnection.HTTP_OK),
    CONNECTION_ERROR(0),
    HTTP_PROTOCOL_ERROR(0),
    ERROR(HttpsURLConnection.HTTP_BAD_REQUEST),
    AUTH_ERROR(HttpsURLConnection.HTTP_FORBIDDEN),
    URL_MALFORMED(0);

    private final int httpCode;

    ApiResponseStatus(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return this.httpCode;
    }
}
