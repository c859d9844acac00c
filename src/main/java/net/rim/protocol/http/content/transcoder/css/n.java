package net.rim.protocol.http.content.transcoder.css;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The binary CSS transcoder (application/vnd.rim.css;v=1). The rules that were kept are written with
 * {@link DataOutputStream}, counts and indexes as shorts:
 * <ol>
 * <li>the version, one byte: 1;</li>
 * <li>the string table: its count, then each distinct media list, selector, property and value
 * once, as <code>writeUTF</code>, in the order they first appear;</li>
 * <li>the rules: their count, then for each the index of its media list (-1 outside
 * <code>@media</code>), the index of its selector, the number of its declarations, and a property
 * index and a value index for each declaration.</li>
 * </ol>
 * An at-rule statement, such as <code>@import url(a.css)</code>, is a rule with its text as selector
 * and no declarations.
 */
public class n extends m {

    /**
     * @param supportPrettyPrint
     *            Accepted; no meaning is given to it
     * @param supportCssMedia
     *            The media the device takes; empty when it named none
     * @param charset
     *            Accepted; the strings are written as <code>writeUTF</code>
     */
    public n(boolean supportPrettyPrint, String[] supportCssMedia, String charset) {
        super(supportCssMedia);
    }

    /**
     * Returns application/vnd.rim.css;v=1.
     */
    public String bs() {
        return "application/vnd.rim.css;v=1";
    }

    /**
     * The rules go to their own buffer first because the string table, which precedes them, is
     * complete only after every index is assigned.
     */
    protected byte[] write(Vector rules) throws IOException {
        Vector strings = new Vector();
        Hashtable indexes = new Hashtable();
        ByteArrayOutputStream ruleBytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ruleBytes);
        // writeShort keeps only the low 16 bits. Counts or indexes above 32767 read back negative
        // with readShort.
        out.writeShort(rules.size());
        for (int i = 0; i < rules.size(); i++) {
            Rule rule = (Rule) rules.get(i);
            out.writeShort(rule.media == null ? -1 : indexOf(rule.media, strings, indexes));
            out.writeShort(indexOf(rule.selector, strings, indexes));
            // An at-rule statement is written with a declaration count of 0.
            Vector declarations = rule.declarations == null ? new Vector() : rule.declarations;
            out.writeShort(declarations.size());
            for (int k = 0; k < declarations.size(); k++) {
                String[] declaration = (String[]) declarations.get(k);
                out.writeShort(indexOf(declaration[0], strings, indexes));
                out.writeShort(indexOf(declaration[1], strings, indexes));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream sheet = new DataOutputStream(bytes);
        sheet.writeByte(1);
        sheet.writeShort(strings.size());
        for (int i = 0; i < strings.size(); i++) {
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes.
            sheet.writeUTF((String) strings.get(i));
        }
        ruleBytes.writeTo(sheet);
        return bytes.toByteArray();
    }

    /**
     * The first appearance of a string takes the next index, and repeats reuse it. For example,
     * "d" used twice in one rule is index 3 both times.
     */
    private int indexOf(String string, Vector strings, Hashtable indexes) {
        Integer index = (Integer) indexes.get(string);
        if (index == null) {
            index = Integer.valueOf(strings.size());
            indexes.put(string, index);
            strings.add(string);
        }
        return index.intValue();
    }
}
