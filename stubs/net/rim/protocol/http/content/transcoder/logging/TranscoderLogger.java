// Stand-in for the HTTP proxy that loads transcoders: its log.
package net.rim.protocol.http.content.transcoder.logging;

public class TranscoderLogger {

    /**
     * Writes one line to standard error.
     */
    public static void log(String category, String message) {
        System.err.println("[" + category + "] " + message);
    }
}
