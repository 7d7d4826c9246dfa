/*
 * Uploads a file stream to the 2/files/upload route in a single streamed POST. The builder's
 * commit path and write mode go into a JSON Dropbox-API-Arg header, the token is refreshed if near
 * expiry and the Authorization header is added before the request starts, and the stream is
 * written with progress reported to the listener. The request does not pass through
 * executeWithRetry, so an expired-token error is not retried here.
 */
package app.dropbox;

import app.dropbox.core.ApiException;
import app.dropbox.core.AuthHost;
import app.dropbox.core.ClientException;
import app.dropbox.core.NetworkException;
import app.dropbox.core.RequestConfig;
import app.dropbox.core.RequestUtil;
import app.dropbox.core.UploadCall;
import app.dropbox.files.CommitInfo;
import app.dropbox.files.FileMetadata;
import app.dropbox.files.FileUploadCall;
import app.dropbox.files.UploadArg;
import app.dropbox.files.UploadBuilder;
import app.dropbox.files.UploadError;
import app.dropbox.files.UploadErrorException;
import app.dropbox.files.WriteMode;
import app.dropbox.http.HttpTransport;
import app.dropbox.util.StreamUtil;
import app.source.dropbox.UploadProgressListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class UploadTemplate<R, E, X extends ApiException> {
    public final void uploadStream(FileInputStream fileInputStream, UploadProgressListener listener)
        throws ApiException, ClientException, IOException {

        // Only UploadBuilder subclasses are supported; any other subclass fails this cast with
        // ClassCastException.
        UploadBuilder upload = (UploadBuilder) this;

        CommitInfo.Builder commitInfo = upload.commitInfo;
        String path = commitInfo.path;
        WriteMode mode = commitInfo.mode;

        // Apart from path and mode, every UploadArg field is false or null.
        UploadArg uploadRequest = new UploadArg(path, mode, false, null, false, null, false, null);

        DropboxAuthClient.TokenCredentialClient client = upload.requests.client;

        AuthHost host = AuthHost.DEFAULT;
        UploadArg.UploadArgSerializer uploadSerializer = UploadArg.UploadArgSerializer.INSTANCE;

        RequestConfig config = client.requestConfig;
        String baseUrl = RequestUtil.buildUrl("content.dropboxapi.com", "2/files/upload");

        ArrayList headers = new ArrayList();
        // The refresh must come before addAuthHeaders so that the header carries the current
        // token.
        client.refreshTokenIfNeeded();
        client.addAuthHeaders(headers);

        RequestUtil.addCommonHeaders(headers, config);
        headers.add(new HttpTransport.Header("Content-Type", "application/octet-stream"));
        RequestUtil.addConfigHeaders(headers, config);

        String serializedUpload = ApiClient.serializeArg(uploadSerializer, uploadRequest);
        headers.add(new HttpTransport.Header("Dropbox-API-Arg", serializedUpload));

        HttpTransport.Uploader uploader;
        try {
            uploader = config.transport.startPost(baseUrl, headers);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

        FileMetadata.MetadataSerializer resultSerializer = FileMetadata.MetadataSerializer.INSTANCE;
        UploadError.UploadErrorSerializer errorSerializer = UploadError.UploadErrorSerializer.INSTANCE;
        UploadCall<FileMetadata, UploadError, UploadErrorException> uploadCall = new FileUploadCall(uploader);

        try {
            try {
                // The listener is set before upload is called, so it is in place before any bytes
                // are written.
                uploader.progressListener = listener;
                uploader.upload(fileInputStream);
            } catch (StreamUtil.ReadException e1) {
                // A failure reading the file is rethrown as the exception unwrap returns, while
                // other I/O errors count as network failures.
                throw e1.unwrap();
            } catch (IOException e2) {
                throw new NetworkException(e2);
            }

            // finish runs only after a complete upload; close runs in every case, including when
            // upload or finish throws.
            uploadCall.finish();
        } finally {
            uploadCall.close();
        }
    }
}
