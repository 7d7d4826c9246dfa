/*
 * Wraps an OkHttp callback so that each asynchronous call's outcome is written into a
 * NetworkMetricBuilder before the wrapped callback runs. The caller supplies the start time; the
 * timer supplies the end time on success and is handed to FailureRecorder on failure.
 */
package app.tracing.http;

import app.tracing.consent.UserConsentState;
import app.tracing.metrics.NetworkMetricBuilder;
import app.tracing.timing.Timer;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps an OkHttp {@link Callback} and records latencies and properties of the network request.
 **/

public final class TracedCallback implements Callback {
    public final Callback callback;
    public final NetworkMetricBuilder metrics;
    public final long startTime;
    public final Timer timer;

    public TracedCallback(Callback callback, UserConsentState userConsentState, Timer timer, long startTime) {
        this.callback = callback;
        this.metrics = new NetworkMetricBuilder(userConsentState);
        this.startTime = startTime;
        this.timer = timer;
    }

    /**
     * URL and method are set only when non-null; the start time is always set before the failure
     * is recorded.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Request request = call.request();
        NetworkMetricBuilder metrics = this.metrics;
        if (request != null) {
            HttpUrl url = request.url();
            if (url != null) {
                metrics.setUrl(url.url().toString());
            }

            if (request.method() != null) {
                metrics.setHttpMethod(request.method());
            }
        }

        metrics.setRequestStartTimeMicros(this.startTime);
        // Recording happens before delegation, so the metric is written even if the wrapped
        // callback throws.
        FailureRecorder.record(timer, metrics, metrics);
        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The end time is taken as soon as the response arrives, before the wrapped callback
        // processes it.
        long endTime = timer.getDurationMicros();
        FirebasePerfOkHttpClient.a(response, metrics, startTime, endTime);
        this.callback.onResponse(call, response);
    }
}
