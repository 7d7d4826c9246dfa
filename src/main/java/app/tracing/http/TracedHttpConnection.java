/*
 * Instruments one HttpURLConnection: each accessor forwards to the wrapped connection and writes
 * what it learns into a shared NetworkMetricBuilder. The request start time is set once, on the
 * first of connect or recordRequestMethod, and the response-initiated time once, on the first of
 * getResponseCode or getResponseMessage, each guarded by a -1 sentinel. Response bodies handed out
 * as streams are wrapped in TracedInputStream with the same builder and timer, while non-stream
 * content completes the metric at once; an IOException from the wrapped connection is recorded
 * through FailureRecorder and rethrown.
 */
package app.tracing.http;

import app.tracing.logging.Logger;
import app.tracing.metrics.NetworkMetricBuilder;
import app.tracing.proto.RequestMetricMessage;
import app.tracing.timing.Timer;

import com.google.protobuf.r_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Wraps an {@link HttpURLConnection} and records the request method, response code, content type,
 * payload size and timings into a metric builder.
 **/

public final class TracedHttpConnection {
    public static final Logger logger = Logger.getInstance();

    public final HttpURLConnection connection;
    public final NetworkMetricBuilder metrics;
    /**
     * -1 means not yet set; a real value is taken from the timer right after its reset.
     */
    public long startTimeMicros = -1;
    public long responseInitiatedMicros = -1;
    public final Timer timer;

    public TracedHttpConnection(HttpURLConnection connection, Timer timer, NetworkMetricBuilder metrics) {
        this.connection = connection;
        this.metrics = metrics;
        this.timer = timer;
        // The URL is recorded at construction, before any request method or timing is known.
        metrics.setUrl(connection.getURL().toString());
    }

    public void connect() throws IOException {
        // Only the first call resets the timer, so connecting after a getter has already started
        // timing keeps the earlier start.
        if (startTimeMicros == -1) {
            timer.reset();
            startTimeMicros = timer.startMicros;
            metrics.setRequestStartTimeMicros(startTimeMicros);
        }
        try {
            connection.connect();
        } catch (IOException e) {
            FailureRecorder.record(timer, metrics, metrics);
            throw e;
        }
    }

    /**
     * Reads the response code before the content, so the status is recorded even when fetching the
     * content fails.
     */
    public Object getContent() throws IOException {
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection conn = connection;
        int status = conn.getResponseCode();
        NetworkMetricBuilder m = metrics;
        m.setResponseCode(status);
        Object content;
        try {
            content = conn.getContent();
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
        // A stream body is wrapped so that its reading can be timed; other content gets type,
        // length and completion time recorded and the metric built here. getContentLength returns
        // -1 when the length is unknown, and that value is recorded as is.
        if (content instanceof InputStream) {
            m.setResponseContentType(conn.getContentType());
            return new TracedInputStream((InputStream) content, m, timer);
        } else {
            m.setResponseContentType(conn.getContentType());
            m.setResponsePayloadBytes(conn.getContentLength());
            m.setTimeToResponseCompletedMicros(timer.getDurationMicros());
            m.build();
            return content;
        }
    }

    /**
     * Same as the no-argument getContent, but passes the requested classes to the wrapped
     * connection.
     */
    public Object getContent(Class[] classes) throws IOException {
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection conn = connection;
        int status = conn.getResponseCode();
        NetworkMetricBuilder m = metrics;
        m.setResponseCode(status);
        Object content;
        try {
            content = conn.getContent(classes);
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
        if (content instanceof InputStream) {
            m.setResponseContentType(conn.getContentType());
            return new TracedInputStream((InputStream) content, m, timer);
        } else {
            m.setResponseContentType(conn.getContentType());
            m.setResponsePayloadBytes(conn.getContentLength());
            m.setTimeToResponseCompletedMicros(timer.getDurationMicros());
            m.build();
            return content;
        }
    }

    public InputStream getErrorStream() {
        HttpURLConnection conn = connection;
        NetworkMetricBuilder m = metrics;
        recordRequestMethod();
        // A failed response-code read is only logged here, so the caller still receives the error
        // stream.
        try {
            m.setResponseCode(conn.getResponseCode());
        } catch (IOException e) {
            logger.debug("IOException thrown trying to obtain the response code");
        }
        InputStream errorStream = conn.getErrorStream();
        // A null error stream is returned unwrapped, as is a null stream in getInputStream and
        // getOutputStream.
        return errorStream != null ? (new TracedInputStream(errorStream, m, timer)) : errorStream;
    }

    public InputStream getInputStream() throws IOException {
        Timer timer = this.timer;
        recordRequestMethod();
        HttpURLConnection conn = connection;
        int status = conn.getResponseCode();
        NetworkMetricBuilder m = metrics;
        m.setResponseCode(status);
        // The content type is recorded before the stream is opened, so it is kept even if opening
        // fails.
        m.setResponseContentType(conn.getContentType());
        try {
            InputStream stream = conn.getInputStream();
            return stream != null ? (new TracedInputStream(stream, m, timer)) : stream;
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
    }

    /**
     * Unlike the read accessors, this does not record the request method or start time.
     */
    public OutputStream getOutputStream() throws IOException {
        Timer timer = this.timer;
        NetworkMetricBuilder m = metrics;
        try {
            OutputStream stream = connection.getOutputStream();
            return stream != null ? (new TracedOutputStream(stream, m, timer)) : stream;
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
    }

    public int getResponseCode() throws IOException {
        recordRequestMethod();
        // The time to response initiated is stored once; later calls only refresh the response
        // code.
        if (responseInitiatedMicros == -1) {
            long elapsed = timer.getDurationMicros();
            responseInitiatedMicros = elapsed;
            r_2.a_2 builder = metrics.builder;
            builder.n();
            RequestMetricMessage.setTimeToResponseInitiated((RequestMetricMessage) builder.b, elapsed);
        }
        HttpURLConnection conn = connection;
        NetworkMetricBuilder m = metrics;
        try {
            int status = conn.getResponseCode();
            m.setResponseCode(status);
            return status;
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
    }

    public String getResponseMessage() throws IOException {
        HttpURLConnection conn = connection;
        recordRequestMethod();
        if (responseInitiatedMicros == -1) {
            long elapsed = timer.getDurationMicros();
            responseInitiatedMicros = elapsed;
            r_2.a_2 builder = metrics.builder;
            builder.n();
            RequestMetricMessage.setTimeToResponseInitiated((RequestMetricMessage) builder.b, elapsed);
        }
        Timer timer = this.timer;
        NetworkMetricBuilder m = metrics;
        try {
            // The message is read before the code, and a failure of either is recorded and
            // rethrown.
            String message = conn.getResponseMessage();
            int status = conn.getResponseCode();
            m.setResponseCode(status);
            return message;
        } catch (IOException e) {
            FailureRecorder.record(timer, m, m);
            throw e;
        }
    }

    /**
     * equals, hashCode and toString all delegate to the wrapped connection.
     */
    @Override
    public boolean equals(Object obj) {
        return connection.equals(obj);
    }

    /**
     * Sets the start time if it is still unset, then records the method; when the connection
     * reports none, doOutput true means POST and false means GET.
     */
    public void recordRequestMethod() {
        if (startTimeMicros == -1) {
            Timer timer = this.timer;
            timer.reset();
            startTimeMicros = timer.startMicros;
            metrics.setRequestStartTimeMicros(startTimeMicros);
        }
        HttpURLConnection conn = connection;
        String requestMethod = conn.getRequestMethod();
        if (requestMethod != null) {
            metrics.setHttpMethod(requestMethod);
        } else if (conn.getDoOutput()) {
            metrics.setHttpMethod("POST");
        } else {
            metrics.setHttpMethod("GET");
        }
    }

    @Override
    public int hashCode() {
        return connection.hashCode();
    }

    @Override
    public String toString() {
        return connection.toString();
    }
}
