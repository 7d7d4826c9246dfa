/*
 * Base for Dropbox API clients that serializes request arguments to JSON, assembles header lists
 * and runs each request through executeWithRetry. Before a request is built, refreshTokenIfNeeded
 * renews a token that expires within five minutes; during a call, an expired-token error triggers
 * one refresh and one repeat of the same RequestCall. The call objects add the auth header only at
 * execute time, so a repeated call picks up the refreshed token. Credential state is read through
 * the TokenCredentialClient subclass.
 */
package app.dropbox;

import app.config.ExceptionUtils;
import app.dropbox.auth.AuthError;
import app.dropbox.core.AuthHost;
import app.dropbox.core.ClientException;
import app.dropbox.core.DownloadResult;
import app.dropbox.core.ErrorResponseException;
import app.dropbox.core.InvalidTokenException;
import app.dropbox.core.RequestConfig;
import app.dropbox.core.RequestUtil;
import app.dropbox.files.FileMetadata;
import app.dropbox.files.ThumbnailArg;
import app.dropbox.files.ThumbnailError;
import app.dropbox.http.HttpTransport;
import app.dropbox.json.JsonSupport;
import app.dropbox.json.StructSerializer;
import app.dropbox.json.ValueSerializer;
import app.dropbox.oauth.Credential;
import app.dropbox.oauth.RefreshResult;
import app.dropbox.oauth.TokenRefreshException;
import app.json.JsonWriteException;
import app.json.JsonWriterFactory;
import app.json.io.ContentSource;
import app.json.io.IoContext;
import app.json.io.SeparatorString;
import app.json.writer.JsonOutput;
import app.json.writer.WriterJsonOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class ApiClient {
    public static final JsonWriterFactory jsonFactory = new JsonWriterFactory();
    public final RequestConfig requestConfig;

    static {
        new Random();
    }

    public ApiClient(RequestConfig requestConfig) {
        AuthHost host = AuthHost.DEFAULT;
        this.requestConfig = requestConfig;
    }

    /**
     * Serializes value to a JSON string with the given serializer, for use as a header value such
     * as Dropbox-API-Arg; any IOException from serializing or flushing is rethrown wrapped by
     * ExceptionUtils.wrap.
     */
    public static String serializeArg(StructSerializer serializer, Object value) {
        StringWriter stringWriter = new StringWriter();

        try {
            JsonWriterFactory jFactory = jsonFactory;
            jFactory.getClass();
            IoContext context = jFactory.createIoContext(new ContentSource(stringWriter, true), false);

            WriterJsonOutput output = new WriterJsonOutput(context, jFactory.generatorFeatures, stringWriter, jFactory.quoteChar);
            SeparatorString rootSeparator = jFactory.rootSeparator;

            // The factory's root separator is copied only when it differs from the default one.
            if (rootSeparator != JsonWriterFactory.DEFAULT_ROOT_SEPARATOR) {
                output.rootSeparator = rootSeparator;
            }

            // characters above '~' are written escaped
            output.maxUnescapedChar = 126;
            serializer.serialize(value, output);
            output.flush();

        } catch (IOException e) {
            throw ExceptionUtils.wrap("Impossible", e);
        }

        return stringWriter.toString();
    }

    /**
     * Builds a thumbnail download request with common headers, the JSON-encoded arg in
     * Dropbox-API-Arg, an empty Content-Type and an empty body, then runs a ThumbnailCall through
     * the retry wrapper. The host is passed through; the route is fixed inside ThumbnailCall.
     */
    public final DownloadResult rpcWithArg(String host, ThumbnailArg arg) throws ErrorResponseException, ClientException {
        List list = Collections.EMPTY_LIST;
        ThumbnailArg.ArgSerializer argSerializer = ThumbnailArg.ArgSerializer.INSTANCE;
        FileMetadata.MetadataSerializer resultSerializer = FileMetadata.MetadataSerializer.INSTANCE;
        ThumbnailError.ErrorSerializer errorSerializer = ThumbnailError.ErrorSerializer.INSTANCE;
        ArrayList arrayList = new ArrayList(list);
        // The token refresh comes before the headers are built; the Authorization header itself is
        // added later, when the call executes.
        this.refreshTokenIfNeeded();
        RequestUtil.addCommonHeaders(arrayList, this.requestConfig);

        String serializedArg = ApiClient.serializeArg(argSerializer, arg);
        arrayList.add(new HttpTransport.Header("Dropbox-API-Arg", serializedArg));
        arrayList.add(new HttpTransport.Header("Content-Type", ""));

        byte[] body = new byte[0];
        return (DownloadResult) executeWithRetry(new ThumbnailCall(this, arrayList, host, body));
    }

    /**
     * Runs call once; on InvalidTokenException it refreshes and runs the same call a second time
     * only when the exception has a message, its error is EXPIRED_ACCESS_TOKEN and a refresh token
     * exists. Every other case rethrows the original exception, and a failure of the second run
     * propagates unchanged.
     */
    public final Object executeWithRetry(RequestCall call) throws ErrorResponseException, ClientException {
        try {
            return call.execute();
        } catch (InvalidTokenException e) {
            if (e.getMessage() == null) {
                throw e;
            }

            AuthError error = e.error;
            if (!AuthError.EXPIRED_ACCESS_TOKEN.equals(error) || ((DropboxAuthClient.TokenCredentialClient) this).credential.refreshToken == null) {
                throw e;
            }

            this.refreshToken();
            return call.execute();
        }
    }

    /**
     * Refreshes ahead of expiry: with expiresAt = now + 200000 ms, now + 300000 exceeds it and a
     * refresh runs; with expiresAt = now + 400000 nothing happens. A missing refresh token or
     * expiry time skips the refresh.
     */
    public final void refreshTokenIfNeeded() throws ClientException {
        Credential credential = ((DropboxAuthClient.TokenCredentialClient) this).credential;
        if (credential.refreshToken == null || credential.expiresAt == null || System.currentTimeMillis() + 300000L <= credential.expiresAt) {
            return;
        }

        try {
            this.refreshToken();
        } catch (TokenRefreshException e) {
            String code = e.error.code;
            // An invalid_grant refresh failure is swallowed and the request proceeds with whatever
            // token the credential holds; every other refresh error is rethrown.
            if (!"invalid_grant".equals(code)) {
                throw e;
            }
        }
    }

    /**
     * Serializes arg to a JSON byte body, builds headers and runs an RpcCall through
     * executeWithRetry, returning what serializer parses from a 200 response.
     */
    public final Object rpcJsonRequest(String host, String route, Object arg, ValueSerializer argSerializer,
        StructSerializer serializer, ValueSerializer errorSerializer) throws ErrorResponseException, ClientException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            JsonOutput jsonGen = JsonSupport.WRITER_FACTORY.createOutput(bos);
            try {
                argSerializer.serialize(arg, jsonGen);
            } catch (JsonWriteException writeEx) {
                // A JSON generation failure is reported as IllegalStateException rather than as a
                // checked client error.
                throw new IllegalStateException("Impossible JSON generation exception", writeEx);
            }

            jsonGen.flush();
        } catch (IOException e) {
            throw ExceptionUtils.wrap("Impossible", e);
        }

        byte[] body = bos.toByteArray();
        ArrayList headers = new ArrayList();
        this.refreshTokenIfNeeded();

        AuthHost defaultHost = AuthHost.DEFAULT;
        // Requests to the notify host are sent without the common headers.
        if (!"notify.dropboxapi.com".equals(host)) {
            RequestUtil.addCommonHeaders(headers, this.requestConfig);
        }

        HttpTransport.Header contentTypeHeader = new HttpTransport.Header(
            "Content-Type", "application/json; charset=utf-8"
        );
        headers.add(contentTypeHeader);

        RpcCall rpcCall = new RpcCall(this, headers, host, route, body, serializer, errorSerializer);
        return executeWithRetry(rpcCall);
    }

    public abstract void addAuthHeaders(ArrayList headers);

    public abstract RefreshResult refreshToken() throws ClientException;

    public interface RequestCall<T> {
        T execute() throws ErrorResponseException, ClientException;
    }
}
