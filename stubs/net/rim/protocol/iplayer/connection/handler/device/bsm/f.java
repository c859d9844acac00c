// Stand-in for the HTTP proxy that loads transcoders: a content-size report on a device connection.
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import org.apache.commons.httpclient.HeaderGroup;

public class f {
    private String url;
    private int contentLength;
    private String deviceId;
    private HeaderGroup headers;

    public f(String url, int contentLength, String deviceId, HeaderGroup headers) {
        this.url = url;
        this.contentLength = contentLength;
        this.deviceId = deviceId;
        this.headers = headers;
    }

    public String getURL() {
        return url;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HeaderGroup getHeaders() {
        return headers;
    }
}
