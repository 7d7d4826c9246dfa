/*
 * Each static method stands in for one URLConnection or WebView call made under the fixed package
 * string. It logs the call, runs the real one, and passes the URL, streams, headers or page data
 * to CreativeInfoManager or SafeDKWebAppInterface. NetworkBridge.a is the shared state:
 * urlConnectionGetInputStream stores an HttpURLConnection with its f_2 stream, and
 * httpUrlConnectionDisconnect removes that entry and calls a() on it. The pair therefore exists
 * only if the input stream was taken through this class before disconnect.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.AdNetworkConfiguration;
import com.safedk.android.analytics.brandsafety.creatives.AdNetworkDiscovery;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class BoxContentNetworkBridge {
    public static void httpUrlConnectionDisconnect(HttpURLConnection urlc) {
        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // The lookup is null when the stream was never read here or the wrapped result was not
            // an f_2, and then the cleanup step is skipped.
            f_2 stream = NetworkBridge.a.remove(urlc);
            if(stream != null) {
                stream.a();
            }
        } catch (Throwable ignored) { }

        urlc.disconnect();
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection urlc) throws IOException {
        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        // If this throws IOException, nothing is reported and the exception reaches the caller.
        int responseCode = urlc.getResponseCode();
        // Only successful responses are handed to the creative info manager
        if (responseCode >= 200 && responseCode < 300) {
            String url = urlc.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            // Only codes 200 to 299 reach this call. For example, 200 or 204 is reported, while
            // 304 or 404 is just returned. The body stream is opened here as a side effect.
            CreativeInfoManager.a(
                    "com.box.androidsdk.content", url, urlc.getInputStream(), urlc.getHeaderFields());
        }

        return responseCode;
    }

    public static InputStream urlConnectionGetInputStream(URLConnection urlc) throws IOException {

        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String url = urlc.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);
        InputStream is = null;
        // Headers are read first, and a failing getInputStream is logged and rethrown to the
        // caller; the result of CreativeInfoManager.a is returned as is.
        Map<String, List<String>> headers = urlc.getHeaderFields();
        try {
            is = urlc.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage());
            throw e;
        }

        // is cannot be null here, since a failing getInputStream rethrew above.
        InputStream wrappedStream = CreativeInfoManager.a("com.box.androidsdk.content", url, is, headers);

        // Both checks must hold before the pair is recorded. A non-HTTP connection, or a result
        // that is not an f_2, is returned without an entry, so a later disconnect finds nothing to
        // clean up.
        if (urlc instanceof HttpURLConnection && wrappedStream instanceof f_2) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + urlc + " and stream: " + wrappedStream);
            f_2 ss = (f_2) wrappedStream;
            HttpURLConnection hurlc = (HttpURLConnection) urlc;
            NetworkBridge.a.put(hurlc, ss);
            // The map entry is stored before ss.a(hurlc) runs.
            ss.a(hurlc);
        }

        return wrappedStream;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection urlc) throws IOException {

        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The stream is opened before the URL is read or logged, so a failing getOutputStream
        // propagates with no log line.
        OutputStream os = urlc.getOutputStream();
        String url = urlc.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);

        // The caller writes to whatever stream CreativeInfoManager.a returns, not to os itself.
        return CreativeInfoManager.a("com.box.androidsdk.content", url, os);
    }

    public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl, String data,
                                                  String mimeType, String encoding, String historyUrl) {

        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        // A null webView throws here, before any reporting or loading happens.
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl + ", WebView address : " + webView.toString());
        // Here the package string is the last argument and baseUrl is the first, unlike the stream
        // reports above.
        CreativeInfoManager.a(baseUrl, data, webView, "com.box.androidsdk.content");

        SafeDKWebAppInterface.a("com.box.androidsdk.content", webView, data);

        // The real load runs last, so both reports see the data before the WebView receives it.
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public static void webviewLoadUrl(WebView webView, String url) {

        Logger.d("BoxContentNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BoxContentNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " +  url + ", WebView address : " + webView.toString());
        // The request is logged for every call, whatever the discovery result below.
        NetworkBridge.logWebviewLoadURLRequest("com.box.androidsdk.content", webView, url);

        // A null discovery result skips the resource-loaded report, but the interface call and the
        // load still happen.
        AdNetworkDiscovery adNetworkDiscovery = CreativeInfoManager.f("com.box.androidsdk.content");
        if (adNetworkDiscovery != null) {
            if (adNetworkDiscovery.d().b(AdNetworkConfiguration.USE_WEBVIEW_LOADURL_AS_RESOURCE_LOADED_INDICATION)) {
                // This report runs only when that package's configuration enables the loadUrl
                // flag. The package string is passed twice.
                CreativeInfoManager.a(url, "com.box.androidsdk.content", webView, "com.box.androidsdk.content");
            }
        }

        SafeDKWebAppInterface.a("com.box.androidsdk.content", webView, url);

        // As with loadDataWithBaseURL, the real load is the final step.
        webView.loadUrl(url);
    }
}
