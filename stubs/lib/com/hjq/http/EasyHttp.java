/*
 * Stand-in for the EasyHttp library's request builder (com.hjq.http), which no registry serves:
 * PUTs a body to an absolute URL with the configured OkHttpClient, counts the bytes sent for progress,
 * retries a failed connection as configured, and calls the listener on the main thread while the
 * LifecycleOwner that asked is not destroyed.
 */
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.api.UpdateFileApi;
import com.hjq.http.listener.OnUpdateListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class EasyHttp {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final LifecycleOwner owner;
    private UpdateFileApi api;
    private RequestBody body;

    private EasyHttp(LifecycleOwner owner) {
        this.owner = owner;
    }

    public static EasyHttp put(LifecycleOwner owner) {
        return new EasyHttp(owner);
    }

    public EasyHttp api(UpdateFileApi api) {
        this.api = api;
        return this;
    }

    public EasyHttp body(RequestBody body) {
        this.body = body;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void request(OnUpdateListener<T> listener) {
        EasyConfig config = EasyConfig.getInstance();
        Request request = new Request.Builder().url(api.getApi()).put(new CountingBody(body, listener)).build();
        if (config.logEnabled) Log.d("EasyHttp", "PUT " + request.url());
        new Thread(() -> {
            Call call = null;
            try {
                Response response;
                for (int attempt = 0; ; attempt++) {
                    call = config.client.newCall(request);
                    try {
                        response = call.execute();
                        break;
                    } catch (IOException e) {
                        if (attempt >= config.retryCount) throw e;
                        Thread.sleep(config.retryTime);
                    }
                }
                try (Response r = response) {
                    T result = (T) config.handler.requestSucceed(r);
                    post(() -> listener.onSucceed(result));
                }
            } catch (Exception e) {
                if (config.logEnabled) Log.w("EasyHttp", "PUT failed", e);
                post(() -> listener.onFail(e));
            }
            Call last = call;
            post(() -> listener.onEnd(last));
        }, "EasyHttp").start();
    }

    /**
     * This only drops the callbacks once the owner is DESTROYED. The library instead cancels the
     * owner's requests on destroy, but here the PUT and its retries still run to the end.
     */
    private void post(Runnable r) {
        MAIN.post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) r.run();
        });
    }

    /** The body as given, reporting the bytes written so far as they pass. */
    private final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final OnUpdateListener<?> listener;

        CountingBody(RequestBody delegate, OnUpdateListener<?> listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long bytes = written;
                        post(() -> listener.onProgress(percent, bytes, total));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
