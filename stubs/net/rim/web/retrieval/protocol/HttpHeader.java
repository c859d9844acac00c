// Stand-in for the HTTP proxy that loads transcoders: one HTTP header.
package net.rim.web.retrieval.protocol;

public class HttpHeader {
    private String name;
    private String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
