// Stand-in for the HTTP proxy that loads transcoders: header value helpers.
package net.rim.web.retrieval.protocol;

public class ProtocolUtilities {

    /**
     * Returns the charset parameter of a Content-Type value, quotes removed, or null when it has none.
     */
    public static String getCharsetValue(String contentType) {
        String[] params = contentType.split(";");
        for (int i = 1; i < params.length; i++) {
            int equals = params[i].indexOf('=');
            if (equals != -1 && params[i].substring(0, equals).trim().equalsIgnoreCase("charset")) {
                return params[i].substring(equals + 1).replace("\"", "").trim();
            }
        }
        return null;
    }
}
