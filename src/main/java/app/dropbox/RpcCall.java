/*
 * Holds one prepared RPC request and performs it when executed: auth headers are added to the
 * stored header list, the body is posted to the host and route, and the status code picks the
 * outcome. ApiClient.executeWithRetry may call execute twice on the same instance.
 */
package app.dropbox;

import app.dropbox.core.BadResponseException;
import app.dropbox.core.ClientException;
import app.dropbox.core.ErrorResponseException;
import app.dropbox.core.NetworkException;
import app.dropbox.core.RequestConfig;
import app.dropbox.core.RequestUtil;
import app.dropbox.http.HttpTransport;
import app.dropbox.json.StructSerializer;
import app.dropbox.json.ValueSerializer;
import app.json.JsonReadException;

import java.io.IOException;
import java.util.ArrayList;

public final class RpcCall implements ApiClient.RequestCall<Object> {

    public final ApiClient owner;
    public final ArrayList headers;
    public final String host;
    public final String route;
    public final byte[] body;
    public final StructSerializer serializer;
    public final ValueSerializer errorSerializer;

    public RpcCall(ApiClient client, ArrayList headerList, String host, String route, byte[] bytes,
                   StructSerializer serial, ValueSerializer erSerial) {
        super();
        this.owner = client;
        this.headers = headerList;
        this.host = host;
        this.route = route;
        this.body = bytes;
        this.serializer = serial;
        this.errorSerializer = erSerial;
    }

    @Override
    public final Object execute() throws ErrorResponseException, ClientException {
        ApiClient client = this.owner;
        ArrayList headers = this.headers;
        // The header list is changed in place; addAuthHeaders replaces any earlier Authorization
        // entry, so a second execute sends the refreshed token.
        client.addAuthHeaders(headers);

        RequestConfig config = client.requestConfig;
        String route = this.route;
        byte[] body = this.body;

        HttpTransport.Response response = RequestUtil.post(config, this.host, route, body, headers);

        try {
            int code = response.statusCode;

            // 200 yields the value parsed by serializer; 409 becomes an ErrorResponseException
            // built with errorSerializer; any other code, for example 500, goes to
            // RequestUtil.unexpectedResponse.
            if (code == 200) {
                return this.serializer.deserialize(response.body);
            }

            if (code == 409) {
                throw ErrorResponseException.fromResponse(this.errorSerializer, response);
            }

            throw RequestUtil.unexpectedResponse(response);

        } catch (JsonReadException jsonEx) {
            RequestUtil.getFirstHeader(response, "X-Dropbox-Request-Id");
            String msg = "Bad JSON: " + jsonEx.getMessage();
            throw new BadResponseException(msg, jsonEx);

        } catch (IOException ioEx) {
            throw new NetworkException(ioEx);
        }
    }
}
