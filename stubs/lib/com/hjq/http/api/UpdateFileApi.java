/*
 * Stand-in for the app's EasyHttp request description (com.hjq.http, not served): the absolute URL
 * (a pre-signed upload URL) that a file is PUT to.
 */
package com.hjq.http.api;

public final class UpdateFileApi {
    private final String url;

    public UpdateFileApi(String url) {
        this.url = url;
    }

    public String getApi() {
        return url;
    }
}
