// Stand-in for the HTTP proxy that loads transcoders: does its part for one CSS file.
package net.rim.protocol.http.content.transcoder;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import net.rim.protocol.http.content.transcoder.vnd.rim.css.Transcoder;
import net.rim.protocol.iplayer.connection.handler.device.bsm.e;
import net.rim.protocol.iplayer.connection.handler.device.bsm.f;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class TranscoderExample {

    /**
     * Transcodes a CSS file for a device; prints the response's headers and the watcher's reports on
     * standard error and writes the body to standard output.
     * 
     * @param args
     *            The CSS file, the device's Accept value and, optionally, the response's Content-Type
     *            (text/css by default)
     */
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        byte[] content = Files.readAllBytes(file.toPath());

        HttpRequest deviceRequest = new HttpRequest(file.toURI().toURL());
        deviceRequest.addHeader(new HttpHeader("Accept", args[1]));
        deviceRequest.addHeader(new HttpHeader("x-rim-deviceid", "example-device"));
        deviceRequest.addHeader(new HttpHeader("x-rim-bsm-id", "example-bsm"));
        e watcher = new e("example-device", "example-bsm");

        HttpResponse response = new HttpResponse();
        response.addHeader(new HttpHeader("Content-Type", args.length > 2 ? args[2] : "text/css"));
        response.addHeader(new HttpHeader("Content-Length", Integer.toString(content.length)));
        response.setContent(content);

        Transcoder transcoder = new Transcoder();
        transcoder.setDeviceRequest(deviceRequest);
        transcoder.transcodeServer(response);

        for (Enumeration en = response.getHeaders(); en.hasMoreElements();) {
            HttpHeader header = (HttpHeader) en.nextElement();
            System.err.println(header.getName() + ": " + header.getValue());
        }
        for (Enumeration en = watcher.getReports().elements(); en.hasMoreElements();) {
            f report = (f) en.nextElement();
            System.err.println("report: " + report.getURL() + " device " + report.getDeviceId()
                    + ", " + report.getContentLength() + " bytes");
        }
        System.out.write(response.getContent());
        System.out.flush();
    }
}
