// Stand-in for the HTTP proxy that loads transcoders: a message's ordered headers and its body.
package net.rim.web.retrieval.protocol;

import java.util.Enumeration;
import java.util.Vector;

public class HttpTransmission {
    private Vector headers = new Vector();
    private byte[] content;

    /**
     * Returns the first header of that name, compared ignoring case, or null when there is none.
     */
    public HttpHeader getHeader(String name) {
        for (Enumeration en = headers.elements(); en.hasMoreElements();) {
            HttpHeader header = (HttpHeader) en.nextElement();
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Returns the headers, in the order they were added, as HttpHeader elements.
     */
    public Enumeration getHeaders() {
        return headers.elements();
    }

    /**
     * Adds a header after the ones already there.
     */
    public void addHeader(HttpHeader header) {
        headers.add(header);
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
