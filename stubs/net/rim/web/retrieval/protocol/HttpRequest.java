// Stand-in for the HTTP proxy that loads transcoders: a request and its URL.
package net.rim.web.retrieval.protocol;

import java.net.URL;

public class HttpRequest extends HttpTransmission {
    private URL url;

    public HttpRequest(URL url) {
        this.url = url;
    }

    public URL getURL() {
        return url;
    }
}
