/*
 * Drives the CSS Transcoder the way the proxy does and checks what comes back. Each call to
 * transcode builds a device request with the given Accept header and a new device id, registers a
 * watcher for that id, and puts the style sheet in a response (or in the request itself). It then
 * calls setDeviceRequest before transcodeServer and returns the transmission, whose body,
 * Content-Type and Content-Length the tests check. The field watcher is overwritten by every
 * transcode call, so a test reads the reports of its latest call only. System properties and
 * System.err that a test changes are restored in finally, so later tests see the defaults.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.URL;

import net.rim.protocol.iplayer.connection.handler.device.bsm.e;
import net.rim.protocol.iplayer.connection.handler.device.bsm.f;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.junit.Test;

public class TranscoderTest {
    /**
     * The comment is stripped, the print block is dropped for handheld, and the handheld block is
     * kept.
     */
    private static final String SHEET = "/* site */ a { color: red } "
            + "@media print { a { color: black } }\n@media handheld { p { margin: 0; } }";
    private static final String PRINTED = "a {\n    color: red;\n}\n"
            + "@media handheld {\n    p {\n        margin: 0;\n    }\n}\n";
    /**
     * Static so that every call, across all tests, gets a new device id; the static registry in e
     * keeps every watcher ever made.
     */
    private static int devices;
    private e watcher;

    /** Does the proxy's part: a device request with that Accept, its watcher, the transcoder. */
    private HttpTransmission transcode(String accept, String contentType, byte[] body,
            boolean asRequest) throws Exception {
        String deviceId = "device" + ++devices;
        HttpRequest deviceRequest = new HttpRequest(new URL("http://localhost/site.css"));
        deviceRequest.addHeader(new HttpHeader("Accept", accept));
        deviceRequest.addHeader(new HttpHeader("x-rim-deviceid", deviceId));
        // The BSM id is null, and the request carries no x-rim-bsm-id header.
        watcher = new e(deviceId, null);
        HttpResponse response = new HttpResponse();
        // With asRequest the device request itself carries the style sheet, its Content-Type and
        // its Content-Length.
        HttpTransmission transmission = asRequest ? (HttpTransmission) deviceRequest : response;
        transmission.addHeader(new HttpHeader("Content-Type", contentType));
        transmission.addHeader(new HttpHeader("Content-Length", Integer.toString(body.length)));
        transmission.setContent(body);
        Transcoder transcoder = new Transcoder();
        transcoder.setDeviceRequest(deviceRequest);
        if (asRequest) {
            transcoder.transcodeServer(deviceRequest);
        } else {
            transcoder.transcodeServer(response);
        }
        return transmission;
    }

    private HttpTransmission transcode(String accept, String css) throws Exception {
        return transcode(accept, "text/css", css.getBytes(), false);
    }

    private static String value(HttpTransmission transmission, String name) {
        return transmission.getHeader(name).getValue();
    }

    private static void assertUnchanged(String css, HttpTransmission transmission) {
        assertEquals(css, new String(transmission.getContent()));
        assertEquals("text/css", value(transmission, "Content-Type"));
        // The length of the string equals the byte count only because these sheets are ASCII.
        assertEquals(Integer.toString(css.length()), value(transmission, "Content-Length"));
    }

    @Test
    public void binaryCssForRimCssAndReportedToWatcher() throws Exception {
        HttpTransmission response = transcode("application/vnd.rim.css;v=1", SHEET);
        byte[] content = response.getContent();
        assertEquals("application/vnd.rim.css;v=1", value(response, "Content-Type"));
        assertEquals(Integer.toString(content.length), value(response, "Content-Length"));
        // The version byte, which n writes first.
        assertEquals(1, content[0]);
        // Index 0 is the report of this call, since the watcher is new.
        f report = (f) watcher.getReports().get(0);
        assertEquals(content.length, report.getContentLength());
        assertEquals("http://localhost/site.css", report.getURL());
    }

    @Test
    public void printedTextForHandheldMedia() throws Exception {
        HttpTransmission response = transcode("text/css;media=handheld", SHEET);
        assertEquals(PRINTED, new String(response.getContent()));
        assertEquals(Integer.toString(PRINTED.length()), value(response, "Content-Length"));
    }

    @Test
    public void requestTranscodedLikeResponse() throws Exception {
        HttpTransmission request = transcode("text/css;media=handheld", "text/css",
                SHEET.getBytes(), true);
        assertEquals(PRINTED, new String(request.getContent()));
    }

    @Test
    public void bothPropertiesOffLeaveContent() throws Exception {
        System.setProperty("application.handler.html.css.UseBinary", "false");
        System.setProperty("application.handler.html.css.UsePrettyPrinter", "false");
        try {
            // Both forms are accepted, but with both properties false the test expects nothing to
            // change.
            assertUnchanged(SHEET, transcode("text/css, application/vnd.rim.css;v=1", SHEET));
        } finally {
            System.clearProperty("application.handler.html.css.UseBinary");
            System.clearProperty("application.handler.html.css.UsePrettyPrinter");
        }
    }

    @Test
    public void utf16WithByteOrderMarkLikeAscii() throws Exception {
        // The string starts with the byte order mark, so the bytes begin FF FE. The second call
        // names no charset and still expects the same text.
        byte[] body = ("\uFEFF" + SHEET).getBytes("UTF-16LE");
        String accept = "text/css;media=handheld";
        assertEquals(PRINTED, new String(
                transcode(accept, "text/css; charset=\"UTF-16\"", body, false).getContent()));
        assertEquals(PRINTED, new String(transcode(accept, "text/css", body, false).getContent()));
    }

    @Test
    public void badVersionLoggedAndContentLeft() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // The version x is not a number: the test expects the content and headers unchanged
            // and a NumberFormatException in the log.
            assertUnchanged(SHEET, transcode("text/css, application/vnd.rim.css;v=x", SHEET));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("NumberFormatException"));
    }

    @Test
    public void otherDefaultMediaWithoutBinaryLeavesContent() throws Exception {
        // The default medium is screen and binary is not accepted: the test expects no change and
        // no report.
        assertUnchanged(SHEET, transcode("text/css;media=handheld;default=screen", SHEET));
        assertTrue(watcher.getReports().isEmpty());
    }

    @Test
    public void mediaFilterAndDeclarations() throws Exception {
        // @import is kept as a statement. "Screen, HANDHELD" matches handheld ignoring case. The
        // colon inside the url stays in the value because only the first colon splits. ";", "c: "
        // and ":d" give no declaration. @media all is always kept.
        String css = "@import url(a.css);\n@media Screen, HANDHELD { a { b: url(http://x/y); ; c: ; :d } }"
                + " @media all { i { j: k } } @media screen { l { m: n } }";
        String kept = "@import url(a.css);\n@media Screen, HANDHELD {\n    a {\n"
                + "        b: url(http://x/y);\n    }\n}\n@media all {\n    i {\n        j: k;\n    }\n}\n";
        assertEquals(kept, new String(transcode("text/css;media=handheld", css).getContent()));
        String all = kept + "@media screen {\n    l {\n        m: n;\n    }\n}\n";
        // Without a media parameter the screen block is kept too.
        assertEquals(all, new String(transcode("text/css", css).getContent()));
        String printOnly = "/* only */ @media print { a { b: c } }";
        // Only a print block: no rule is left, so even with binary accepted the content stays.
        assertUnchanged(printOnly,
                transcode("text/css;media=handheld, application/vnd.rim.css;v=1", printOnly));
    }

    @Test
    public void binaryHoldsStringTableAndRules() throws Exception {
        String css = "@import url(a.css); a, b { c: d; e: d } @media handheld { a, b { c: f } }";
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(transcode(
                "text/css;media=handheld, application/vnd.rim.css;v=1", css).getContent()));
        assertEquals(1, in.readByte());
        String[] strings = new String[in.readShort()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        // In order of first appearance: rule 2's media list is indexed before its selector, which
        // reuses "a, b" at index 1.
        assertArrayEquals(new String[] { "@import url(a.css)", "a, b", "c", "d", "e", "handheld", "f" },
                strings);
        short[] rules = new short[16];
        for (int i = 0; i < rules.length; i++) {
            rules[i] = in.readShort();
        }
        // 3 rules: (-1, 0, 0 declarations), (-1, 1, 2 declarations: c=2 d=3, e=4 d=3),
        // (handheld=5, 1, 1 declaration: c=2 f=6), which makes 16 shorts.
        assertArrayEquals(new short[] { 3, -1, 0, 0, -1, 1, 2, 2, 3, 4, 3, 5, 1, 1, 2, 6 }, rules);
        // Nothing follows the rules.
        assertEquals(-1, in.read());
    }
}
