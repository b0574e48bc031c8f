/*
 * Wraps HttpURLConnection for JSON calls. getHttpConnection opens and configures a connection, and
 * outputObject or outputString writes the body. getResponseText then sends the request if needed
 * and reads the reply, unwrapping gzip. setErrorResponse turns a stored error body into a message.
 * The body must be written before the response is read. One ObjectMapper both serialises request
 * objects and parses error bodies.
 */
package edu.mit.timtickets.core.domain.api;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.mit.timtickets.core.presentation.dto.ApiErrorMessageDto;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class HttpHelper {

    private static final String TAG = HttpHelper.class.getName();
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_WIDGET = "mit-atlas-widget";
    public static final String HEADER_AUTH = "Authorization";
    public static final int RESPONSE_CREATED = HttpURLConnection.HTTP_CREATED;
    public static final int RESPONSE_OK = HttpURLConnection.HTTP_OK;
    public static final int RESPONSE_PATCH_OK = HttpURLConnection.HTTP_NO_CONTENT;
    private final ObjectMapper objectMapper;
    private final Context ctx;

    public HttpHelper(Context ctx) {
        this.ctx = ctx;
        this.objectMapper = new ObjectMapper();
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Returns null instead of throwing when the URL is malformed or opening fails, so callers must
     * check for null. ProtocolException comes from setRequestMethod when the method is not
     * accepted by HttpURLConnection, such as PATCH.
     */
    public HttpURLConnection getHttpConnection(String url, String method) throws ProtocolException {
        HttpURLConnection connection;
        try {
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
        } catch (IOException e) {
            Log.e(TAG, "unable to get url connection", e);
            // on exception return null
            return null;
        }
        // Thirty seconds per read. No connect timeout is set here, so the platform default
        // applies.
        connection.setReadTimeout(30000);
        connection.setDoInput(true);
        connection.setRequestProperty(HEADER_CONTENT_TYPE, "application/json");
        connection.setRequestMethod(method);
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate, br");
        connection.setRequestProperty("Accept", "*/*");
        return connection;
    }

    /**
     * Reads line by line and drops the line breaks, so a multi-line body becomes one line. The
     * reader uses the default charset. Closing it also closes the given stream.
     */
    public String readResultStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String dataRead;
            while ((dataRead = reader.readLine()) != null) {
                sb.append(dataRead);
            }
        }
        return sb.toString();
    }

    /**
     * Only a Content-Encoding of gzip, in any case, is unwrapped. A missing header or any other
     * encoding is just buffered and read as is.
     */
    public InputStream getStream(HttpURLConnection connection, InputStream is) throws IOException {
        if (connection.getHeaderField(HEADER_CONTENT_ENCODING) != null && connection.getHeaderField(HEADER_CONTENT_ENCODING).equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(is);
        }
        return new BufferedInputStream(is);
    }


    /**
     * getResponseCode sends the request if it has not been sent yet, so any body must be written
     * first. Codes below 400 read the normal stream; others read the error stream, which is null
     * when the error has no body, giving empty text.
     */
    public String getResponseText(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            try (InputStream is = getStream(connection, connection.getInputStream())) {
                return readResultStream(is);
            }
        } else if (connection.getErrorStream() == null) {
            return "";
        } else {
            try (InputStream is = getStream(connection, connection.getErrorStream())) {
                return readResultStream(is);
            }
        }
    }

    /**
     * Always sets status ERROR. If bodyRaw parses as ApiErrorMessageDto, its message is used;
     * otherwise the whole raw body becomes the message. bodyRaw must already be set.
     */
    public void setErrorResponse(ApiResponseBase response) {
        response.setStatus(ApiResponseStatus.ERROR);
        try {
            ApiErrorMessageDto errorMessageDto = objectMapper.readValue(response.getBodyRaw(), ApiErrorMessageDto.class);
            response.setErrorMessage(errorMessageDto.getMessage());
        } catch (JsonProcessingException e) {
            // set the error to the raw output if unable to parse to
            // an parsable object
            response.setErrorMessage(response.getBodyRaw());
        }
    }

    /**
     * Request properties must be set before getOutputStream connects, so Content-Length and
     * doOutput are set first. Closing the stream ends the body. A write failure returns false
     * instead of throwing.
     */
    public boolean outputString(HttpURLConnection connection, String output) {
        Log.v(TAG, output);
        // The length counts the UTF-8 bytes sent, not the characters.
        byte[] body = output.getBytes(StandardCharsets.UTF_8);
        connection.addRequestProperty("Content-Length", Integer.toString(body.length));
        connection.setDoOutput(true);
        try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
            os.write(body);
        } catch (IOException e) {
            Log.e(TAG, "error outputting to http connection", e);
            return false;
        }
        return true;
    }

    /**
     * A null object sends an empty JSON object {}. If serialisation fails, it returns false and
     * sends nothing.
     */
    public boolean outputObject(HttpURLConnection connection, Object outputObject) {
        String json;
        try {
            if (outputObject != null) {
                json = getObjectMapper().writeValueAsString(outputObject);
            } else {
                json = "{}";
            }
            Log.v(TAG, json);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "object format error to json", e);
            return false;
        }
        return outputString(connection, json);
    }
}
