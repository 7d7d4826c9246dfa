/*
 * Performs the thumbnail download request that ApiClient.rpcWithArg prepares: it adds auth
 * headers, posts to the fixed get_thumbnail route and turns the response into a DownloadResult.
 * The file metadata comes from the first dropbox-api-result response header, and the thumbnail
 * data is the response body. Like RpcCall, it may be executed twice on one instance by the retry
 * wrapper.
 */
package app.dropbox;

import app.dropbox.core.BadResponseException;
import app.dropbox.core.ClientException;
import app.dropbox.core.DownloadResult;
import app.dropbox.core.ErrorResponseException;
import app.dropbox.core.NetworkException;
import app.dropbox.core.RequestConfig;
import app.dropbox.core.RequestUtil;
import app.dropbox.files.FileMetadata;
import app.dropbox.files.ThumbnailError;
import app.dropbox.http.HttpTransport;
import app.json.JsonReadException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ThumbnailCall implements ApiClient.RequestCall<Object> {

    public final ApiClient owner;
    public final ArrayList headers;
    public final String host;
    public final byte[] body;

    public ThumbnailCall(ApiClient apiClient, ArrayList headerList, String host, byte[] bytes) {
        FileMetadata.MetadataSerializer resultSerializer = FileMetadata.MetadataSerializer.INSTANCE;
        ThumbnailError.ErrorSerializer errorSerializer = ThumbnailError.ErrorSerializer.INSTANCE;
        this.owner = apiClient;
        this.headers = headerList;
        this.host = host;
        this.body = bytes;
    }

    @Override
    public final Object execute() throws ErrorResponseException, ClientException {
        ApiClient apiClient = this.owner;
        ArrayList headerList = this.headers;
        apiClient.addAuthHeaders(headerList);
        RequestConfig requestConfig = apiClient.requestConfig;
        String host = this.host;
        byte[] bytes = this.body;
        HttpTransport.Response response = RequestUtil.post(requestConfig, host, "2/files/get_thumbnail", bytes, headerList);
        RequestUtil.getFirstHeader(response, "X-Dropbox-Request-Id");
        Map map = response.headers;
        RequestUtil.getFirstHeader(response, "Content-Type");
        List resultHeader;
        String resultJson;
        Object result;

        try {
            int status = response.statusCode;
            // Both 200 and 206 count as success; 409 is decoded with the thumbnail error
            // serializer, and any other status goes to RequestUtil.unexpectedResponse.
            if (status != 200 && status != 206) {
                if (status != 409) {
                    throw RequestUtil.unexpectedResponse(response);
                }
                throw ErrorResponseException.fromResponse(ThumbnailError.ErrorSerializer.INSTANCE, response);
            } else {
                // The header map is looked up with the lowercase key dropbox-api-result.
                resultHeader = (List) map.get("dropbox-api-result");
                // Three distinct failures are reported, each with the whole header map: no entry,
                // an empty value list, or a null first value.
                if (resultHeader == null) {
                    throw new BadResponseException(new StringBuilder("Missing Dropbox-API-Result header; ").append(map).toString());
                }
                if (resultHeader.size() == 0) {
                    throw new BadResponseException(new StringBuilder("No Dropbox-API-Result header; ").append(map).toString());
                }
                // Only the first value is used when the header repeats.
                resultJson = (String) resultHeader.get(0);
                if (resultJson == null) {
                    throw new BadResponseException(new StringBuilder("Null Dropbox-API-Result header; ").append(map).toString());
                }
                result = FileMetadata.MetadataSerializer.INSTANCE.deserialize(resultJson);
                // The response body is placed in the result alongside the metadata and is not read
                // here.
                return new DownloadResult<>(result, response.body);
            }
        } catch (JsonReadException jsonEx) {
            // Malformed metadata JSON becomes BadResponseException; read failures become
            // NetworkException.
            throw new BadResponseException("Bad JSON: " + jsonEx.getMessage(), jsonEx);
        } catch (IOException ioEx) {
            throw new NetworkException(ioEx);
        }
    }
}
