/*
 * Builds the files and content request helpers over one TokenCredentialClient, so both send
 * requests through the same client instance and its credential.
 */
package app.dropbox;

import app.dropbox.content.ContentRequests;
import app.dropbox.files.FilesRequests;

public class ClientBase {

    public final FilesRequests rpcClient;
    public final ContentRequests contentClient;

    public ClientBase(DropboxAuthClient.TokenCredentialClient client) {
        super();
        this.rpcClient = new FilesRequests(client);
        this.contentClient = new ContentRequests(client);
    }
}
