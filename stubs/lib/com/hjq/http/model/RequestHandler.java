/*
 * Stand-in for the response handler that the app hands to EasyHttp (com.hjq.http, not served): turns
 * an HTTP response into the request's result or an error.
 */
package com.hjq.http.model;

import android.app.Application;

import java.io.IOException;

import okhttp3.Response;

public final class RequestHandler {
    public RequestHandler(Application application) {
    }

    /** A 2xx response succeeds with no result (the upload listeners take Void); any other status fails. */
    public Object requestSucceed(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return null;
    }
}
