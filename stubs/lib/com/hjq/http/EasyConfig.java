/*
 * Stand-in for the EasyHttp library's configuration (com.hjq.http), which no registry serves: holds
 * the OkHttpClient, the response handler, logging and the retry settings that EasyHttp requests use.
 */
package com.hjq.http;

import com.hjq.http.model.RequestHandler;

import okhttp3.OkHttpClient;

public final class EasyConfig {
    private static EasyConfig sConfig;
    final OkHttpClient client;
    RequestHandler handler;
    boolean logEnabled = true;
    int retryCount;
    long retryTime;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    static EasyConfig getInstance() {
        return sConfig;
    }

    public EasyConfig setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public EasyConfig setHandler(RequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public EasyConfig setRetryTime(long millis) {
        retryTime = millis;
        return this;
    }

    /** Makes this the configuration of all later requests. */
    public void into() {
        sConfig = this;
    }
}
