package net.rim.protocol.http.content.transcoder.css;

import java.io.IOException;
import java.util.Vector;

/**
 * The pretty printer: writes the rules that were kept back as text/css, one declaration a line.
 */
public class b extends m {
    private boolean supportPrettyPrint;
    private String charset;

    /**
     * @param supportPrettyPrint
     *            Whether the device takes text/css for the response's media; when false, nothing is
     *            printed
     * @param supportIEEEF
     *            Accepted; no meaning is given to it
     * @param supportCssMedia
     *            The media the device takes; empty when it named none
     * @param charset
     *            The charset of the output, or null for the platform default
     */
    public b(boolean supportPrettyPrint, boolean supportIEEEF, String[] supportCssMedia,
            String charset) {
        super(supportCssMedia);
        this.supportPrettyPrint = supportPrettyPrint;
        this.charset = charset;
    }

    /**
     * Returns the printed style sheet, or null when the device takes no text/css for the response's
     * media or no rule is left.
     */
    public byte[] a(byte[] content, String charset) throws IOException {
        // When false, the sheet is not even parsed.
        return supportPrettyPrint ? super.a(content, charset) : null;
    }

    /**
     * Returns text/css.
     */
    public String bs() {
        return "text/css";
    }

    protected byte[] write(Vector rules) throws IOException {
        StringBuffer out = new StringBuffer();
        String media = null;
        for (int i = 0; i < rules.size(); i++) {
            Rule rule = (Rule) rules.get(i);
            // This closes the open block before any new one is opened. It runs whenever the media
            // changes, including back to none.
            if (media != null && !media.equals(rule.media)) {
                out.append("}\n");
            }
            if (rule.media != null && !rule.media.equals(media)) {
                out.append("@media ").append(rule.media).append(" {\n");
            }
            media = rule.media;
            String indent = media == null ? "" : "    ";
            // An at-rule statement is printed as its text plus a semicolon, as in "@import
            // url(a.css);".
            if (rule.declarations == null) {
                out.append(indent).append(rule.selector).append(";\n");
                continue;
            }
            out.append(indent).append(rule.selector).append(" {\n");
            for (int k = 0; k < rule.declarations.size(); k++) {
                String[] declaration = (String[]) rule.declarations.get(k);
                out.append(indent).append("    ").append(declaration[0]).append(": ")
                        .append(declaration[1]).append(";\n");
            }
            out.append(indent).append("}\n");
        }
        // The loop closes a block only when the media changes, so the last block is closed here.
        if (media != null) {
            out.append("}\n");
        }
        // This encodes with the charset given to the constructor, not the one given to a().
        return charset == null ? out.toString().getBytes() : out.toString().getBytes(charset);
    }
}
