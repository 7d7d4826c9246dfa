/*
 * Wraps a TokenCredentialClient in the ClientBase request helpers and defines that client, which
 * authenticates with a bearer access token held in a Credential. refreshToken renews the
 * credential in place, and addAuthHeaders rebuilds the Authorization header from the current token
 * each time a call executes.
 */
package app.dropbox;

import app.dropbox.core.AuthHost;
import app.dropbox.core.ClientException;
import app.dropbox.core.RequestConfig;
import app.dropbox.core.RequestUtil;
import app.dropbox.http.HttpTransport;
import app.dropbox.oauth.Credential;
import app.dropbox.oauth.RefreshResult;

import java.util.ArrayList;

public final class DropboxAuthClient extends ClientBase {

    public DropboxAuthClient(TokenCredentialClient client) {
        super(client);
    }

    public static final class TokenCredentialClient extends ApiClient {

        public final Credential credential;

        public TokenCredentialClient(RequestConfig requestConfig, Credential credential) {
            super(requestConfig);
            AuthHost host = AuthHost.DEFAULT;
            if (credential == null) {
                throw new NullPointerException("credential");
            } else {
                this.credential = credential;
                return;
            }
        }

        @Override
        public final RefreshResult refreshToken() throws ClientException {
            this.credential.refresh(this.requestConfig);
            // The second value is the remaining lifetime in whole seconds: an expiresAt 3600000 ms
            // after now gives 3600.
            return new RefreshResult(this.credential.accessToken, (this.credential.expiresAt - System.currentTimeMillis()) / 1000L);
        }

        @Override
        public final void addAuthHeaders(ArrayList headers) {
            int sentinel = RequestUtil.sentinel;
            ArrayList toRemove = new ArrayList();

            // Matching headers are collected first and removed afterwards, so the list is not
            // changed while it is being walked.
            for (int size = headers.size(), i = 0; i < size; i++) {
                HttpTransport.Header header = (HttpTransport.Header) headers.get(i);
                if ("Authorization".equals(header.name)) {
                    toRemove.add(header);
                }
            }

            // Dropping every earlier Authorization header leaves exactly one after repeated calls,
            // such as a retry after a refresh.
            headers.removeAll(toRemove);
            String accessToken = this.credential.accessToken;

            if (accessToken == null) {
                throw new NullPointerException("accessToken");
            }
            headers.add(new HttpTransport.Header("Authorization", "Bearer ".concat(accessToken)));
        }
    }
}
