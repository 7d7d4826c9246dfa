/*
 * Wraps an Apache HttpClient response handler so that each response's metric is completed and
 * built before the wrapped handler sees the response.
 */
package app.tracing.http;

import app.tracing.metrics.NetworkMetricBuilder;
import app.tracing.timing.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Wraps a {@link ResponseHandler} and records the response code, payload size, content type and
 * completion time before delegating.
 **/

public final class TracedResponseHandler<T> implements ResponseHandler<T> {
    public final ResponseHandler<? extends T> delegate;
    public final Timer timer;
    public final NetworkMetricBuilder metrics;

    public TracedResponseHandler(ResponseHandler<? extends T> delegate, Timer timer, NetworkMetricBuilder metrics) {
        this.delegate = delegate;
        this.timer = timer;
        this.metrics = metrics;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        // The completion time is taken first, so time spent in the wrapped handler is not counted.
        metrics.setTimeToResponseCompletedMicros(timer.getDurationMicros());
        metrics.setResponseCode(response.getStatusLine().getStatusCode());
        // Payload size and content type are set only when the response carries them and are
        // otherwise left untouched.
        Long payloadBytes = ResponseHeaders.getContentLength(response);
        if (payloadBytes != null) {
            metrics.setResponsePayloadBytes(payloadBytes);
        }
        String type = ResponseHeaders.getContentType(response);
        if (type != null) {
            metrics.setResponseContentType(type);
        }
        // The metric is built before delegation, so it is recorded even if the wrapped handler
        // throws.
        metrics.build();
        return this.delegate.handleResponse(response);
    }
}
