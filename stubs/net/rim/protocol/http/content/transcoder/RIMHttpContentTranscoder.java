// Stand-in for the HTTP proxy that loads transcoders: the base class of every transcoder it loads.
package net.rim.protocol.http.content.transcoder;

import java.util.Hashtable;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

public abstract class RIMHttpContentTranscoder {
    /** Source content type to the content type it is transcoded to. */
    protected Hashtable _acceptMapping = new Hashtable();
    /** The device's request, handed in by the host before it calls the transcoder. */
    protected HttpRequest _deviceRequest;

    /**
     * Hands in the device's request that the transmissions to transcode belong to.
     */
    public void setDeviceRequest(HttpRequest deviceRequest) {
        _deviceRequest = deviceRequest;
    }

    public abstract void transcodeServer(HttpRequest request) throws HttpContentTranscoderException;

    public abstract void transcodeServer(HttpResponse response) throws HttpContentTranscoderException;

    /**
     * Sets the value of the named header; where the transmission has none, one is added only when
     * addIfMissing is true.
     */
    protected void setHttpHeaderValue(String name, String value, HttpTransmission transmission,
            boolean addIfMissing) {
        HttpHeader header = transmission.getHeader(name);
        if (header != null) {
            header.setValue(value);
        } else if (addIfMissing) {
            transmission.addHeader(new HttpHeader(name, value));
        }
    }
}
