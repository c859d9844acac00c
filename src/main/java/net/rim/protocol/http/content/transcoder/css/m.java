package net.rim.protocol.http.content.transcoder.css;

import java.io.IOException;
import java.util.Vector;

/**
 * Base of the CSS transcoders. It reads a style sheet into its rules, keeping only the
 * <code>@media</code> blocks that the device takes, and leaves the writing to the subclass.
 */
public abstract class m {

    /** One rule: selectors and declarations, or an at-rule statement (no declarations). */
    protected static class Rule {
        /** The media list of the enclosing <code>@media</code> block, or null outside one. */
        String media;
        String selector;
        /** The declarations as {property, value} pairs; null for an at-rule statement. */
        Vector declarations;

        Rule(String media, String selector, Vector declarations) {
            this.media = media;
            this.selector = selector;
            this.declarations = declarations;
        }
    }

    private String[] supportCssMedia;

    protected m(String[] supportCssMedia) {
        this.supportCssMedia = supportCssMedia;
    }

    /**
     * Transcodes a style sheet.
     * 
     * @param content
     *            The style sheet
     * @param charset
     *            The charset of the content, or null for the platform default
     * @return The transcoded content, or null when no rule is left
     * @throws IOException
     */
    public byte[] a(byte[] content, String charset) throws IOException {
        String css = charset == null ? new String(content) : new String(content, charset);
        Vector rules = new Vector();
        // Comments are removed before parsing, across lines and non-greedily, so braces or
        // semicolons inside them are not read as structure.
        readRules(css.replaceAll("(?s)/\\*.*?\\*/", ""), null, rules);
        // A sheet whose blocks all fall to the media filter gives null. An example is only @media
        // print for a handheld device.
        return rules.isEmpty() ? null : write(rules);
    }

    /**
     * Returns the Content-Type of what {@link #a(byte[], String)} produces.
     */
    public abstract String bs();

    /**
     * Writes the rules that were kept, in their order.
     */
    protected abstract byte[] write(Vector rules) throws IOException;

    private void readRules(String css, String media, Vector rules) {
        int position = 0;
        while (true) {
            while (position < css.length() && Character.isWhitespace(css.charAt(position))) {
                position++;
            }
            int open = css.indexOf('{', position);
            int semicolon = css.indexOf(';', position);
            // This is a statement only when a ';' comes before the next '{'. So "@import
            // url(a.css);" is a statement and "@media x {" is not.
            if (css.startsWith("@", position) && semicolon != -1 && (open == -1 || semicolon < open)) {
                rules.add(new Rule(media, css.substring(position, semicolon).trim(), null));
                position = semicolon + 1;
                continue;
            }
            // Trailing text with no '{' after it is dropped.
            if (open == -1) {
                return;
            }
            String selector = css.substring(position, open).trim();
            int close = open + 1;
            // The depth count finds the matching '}'. If it is missing, close ends at css.length()
            // and the body runs to the end.
            for (int depth = 1; close < css.length(); close++) {
                if (css.charAt(close) == '{') {
                    depth++;
                } else if (css.charAt(close) == '}' && --depth == 0) {
                    break;
                }
            }
            String body = css.substring(open + 1, close);
            position = close + 1;
            if (media == null && selector.toLowerCase().startsWith("@media")) {
                // This is the media list as written, e.g. "Screen, HANDHELD" from "@media Screen,
                // HANDHELD".
                String list = selector.substring(6).trim();
                // A block that is not kept is dropped with all its rules.
                if (isMediaKept(list)) {
                    readRules(body, list, rules);
                }
            } else {
                rules.add(new Rule(media, selector, readDeclarations(body)));
            }
        }
    }

    private Vector readDeclarations(String body) {
        Vector declarations = new Vector();
        String[] parts = body.split(";");
        for (int i = 0; i < parts.length; i++) {
            int colon = parts[i].indexOf(':');
            if (colon != -1) {
                String property = parts[i].substring(0, colon).trim();
                String value = parts[i].substring(colon + 1).trim();
                // Parts like " c: " or ":d" give no declaration.
                if (property.length() != 0 && value.length() != 0) {
                    declarations.add(new String[] { property, value });
                }
            }
        }
        return declarations;
    }

    private boolean isMediaKept(String list) {
        // When the device named no media, every block is kept.
        if (supportCssMedia.length == 0) {
            return true;
        }
        String[] media = list.split(",");
        for (int i = 0; i < media.length; i++) {
            String medium = media[i].trim();
            // "all" is kept for any device. Names are compared trimmed and ignoring case, so
            // "HANDHELD" matches "handheld".
            if (medium.equalsIgnoreCase("all")) {
                return true;
            }
            for (int k = 0; k < supportCssMedia.length; k++) {
                if (medium.equalsIgnoreCase(supportCssMedia[k])) {
                    return true;
                }
            }
        }
        return false;
    }
}
