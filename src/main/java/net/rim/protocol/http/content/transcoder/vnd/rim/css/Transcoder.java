package net.rim.protocol.http.content.transcoder.vnd.rim.css;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.css.b;
import net.rim.protocol.http.content.transcoder.css.m;
import net.rim.protocol.http.content.transcoder.css.n;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.device.bsm.e;
import net.rim.protocol.iplayer.connection.handler.device.bsm.f;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public class Transcoder extends RIMHttpContentTranscoder {
    private static String TARGET_TYPE = "text/css";
    private static String SOURCE_TYPE = "text/css";

    public Transcoder() {
        _acceptMapping.put(SOURCE_TYPE, TARGET_TYPE);
    }

    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException {
        transcode(request);
    }

    public void transcodeServer(HttpResponse response) throws HttpContentTranscoderException {
        transcode(response);
    }

    /**
     * Optimizes the CSS content of the transmission. Depending on the device's Accept header and the
     * configuration properties, either the binary (CCSS) transcoder or the pretty printer is used.
     * The resulting content size is reported to BSM, and the content and its headers are replaced.
     * 
     * @param httpTransmission
     *            The HTTP transmission
     * @throws HttpContentTranscoderException
     */
    public void transcode(HttpTransmission httpTransmission) throws HttpContentTranscoderException {

        String charset = null;
        // get charset
        HttpHeader header = httpTransmission.getHeader("Content-Type");
        if (header != null) {
            charset = ProtocolUtilities.getCharsetValue(header.getValue());
        }

        // Content is re-encoded in the platform default charset with any byte order mark removed,
        // so the transcoders see a single byte encoding regardless of the source charset.
        byte[] contentBytes = normalizeContent(httpTransmission.getContent(), charset);

        // Null or empty content is passed through without any transcoding.
        if (contentBytes != null && contentBytes.length != 0) {
            try {
                // whether the UA accepts text/css for the response's media type
                boolean supportPrettyPrint = false;
                // by default, only text/css accepted
                boolean supportCCSS = false;
                boolean supportIEEEF = false;
                // local storage for UA's supported media type
                String[] supportCssMedia = new String[0];

                // e.g. "Accept: text/css;media=handheld;default=screen, application/vnd.rim.css;v=1"
                header = _deviceRequest.getHeader("Accept");
                // Assumes the device request always carries an Accept header; a missing one gives
                // a NullPointerException that the catch below swallows, leaving the content
                // unchanged.
                String accept = header.getValue();
                if (accept != null) {
                    int i = 0;
                    int j = 0;
                    // handle UA support text/css
                    if (accept.indexOf(SOURCE_TYPE) != -1) {
                        supportPrettyPrint = true;

                        // obtain UA's supported media type
                        i = accept.indexOf("text/css;media=");
                        if (i != -1) {
                            // Skips only "text/css;" (9 chars), so the substring starts at
                            // "media=..." and the split also sees any later "default=" parameter
                            // in the same range.
                            j = i + 9;
                            i = accept.indexOf(',', j);
                            if (i == -1) {
                                i = accept.length();
                            }
                            // Only parameters before the next comma are read. For
                            // "text/css;media=handheld;default=screen,
                            // application/vnd.rim.css;v=1" this gives ["media=handheld",
                            // "default=screen"], so supportCssMedia is {"handheld"} and
                            // defaultType is "screen".
                            String[] params = accept.substring(j, i).split(";");
                            Vector mediaType = new Vector();
                            String defaultType = "all";
                            for (int k = 0; k < params.length; k++) {
                                if (params[k].startsWith("media=")) {
                                    mediaType.add(params[k].substring(6));
                                } else if (params[k].startsWith("default=")) {
                                    defaultType = params[k].substring(8);
                                }
                            }
                            supportCssMedia = (String[]) mediaType.toArray(new String[mediaType.size()]);

                            // if default media type not "all", then check whether UA support the media type in the response
                            if (!defaultType.equalsIgnoreCase("all")) {
                                supportPrettyPrint = false;
                                for (int k = 0; k < supportCssMedia.length; k++) {
                                    if (defaultType.equalsIgnoreCase(supportCssMedia[k])) {
                                        // for UA support text/css and requested media type of the response, then set true
                                        supportPrettyPrint = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // handle UA support CCSS
                    if (accept.indexOf("application/vnd.rim.css") != -1) {
                        supportCCSS = true;

                        // validate the requested CCSS version if have
                        i = accept.indexOf("application/vnd.rim.css;v=");
                        if (i != -1) {
                            // 26 is the length of "application/vnd.rim.css;v=", so j points at the
                            // first character of the version value.
                            j = i + 26;
                            i = accept.indexOf(',', j);
                            if (i == -1) {
                                i = accept.length();
                            }
                            String ver = accept.substring(j, i);
                            // The parsed value is discarded; a non-numeric version throws
                            // NumberFormatException, which the catch below logs, and the content
                            // is then left untouched.
                            Integer.parseInt(ver);
                        }
                    }

                } // accept has something

                /*
                 * 1. Choose the binary transcoder when CCSS is accepted and enabled, otherwise the pretty printer
                 * if enabled. Except these scenarios, we do not perform any mangling of the contents.
                 */
                m cssTranscoder = null;
                RimPublicProperties rpp = RimPublicProperties.getInstance();
                // The binary transcoder takes priority over the pretty printer; both properties
                // default to true when unset.
                if (supportCCSS
                        && rpp.getBooleanProperty("application.handler.html.css.UseBinary",
                                true)) {
                    cssTranscoder = new n(supportPrettyPrint, supportCssMedia, null);
                } else if (rpp.getBooleanProperty(
                        "application.handler.html.css.UsePrettyPrinter", true)) {
                    cssTranscoder = new b(supportPrettyPrint, supportIEEEF, supportCssMedia, null);
                }

                // Neither transcoder was chosen, so content and headers stay exactly as received.
                if (cssTranscoder == null) {
                    // skip CSS transcoding
                    return;
                }

                byte[] content = cssTranscoder.a(contentBytes, null);
                // An empty or null result leaves the original content and headers in place rather
                // than sending an empty body.
                if (content == null || content.length == 0) {
                    // return if CSS is empty after optimization
                    return;
                }

                /*
                 * 2. Set the proper Content-Type HTTP Header
                 */
                String responseContentType = cssTranscoder.bs();

                /*
                 * 3. Make content size report to BSM
                 */

                String deviceId = null;
                HttpHeader deviceHeader = _deviceRequest.getHeader("x-rim-deviceid");
                if (deviceHeader != null) {
                    deviceId = deviceHeader.getValue();
                }
                String bsmId = null;
                HttpHeader bsmHeader = _deviceRequest.getHeader("x-rim-bsm-id");
                if (bsmHeader != null) {
                    bsmId = bsmHeader.getValue();
                }
                // url is dereferenced only when a connection is found, so a null URL is harmless
                // otherwise.
                URL url = _deviceRequest.getURL();

                // Prepare the headers of response for BSM
                HeaderGroup headers = new HeaderGroup();
                // Copies the transmission's headers as they are before Content-Type and
                // Content-Length are rewritten below, so the report carries the original header
                // values with the new content length.
                Enumeration en = httpTransmission.getHeaders();
                while (en.hasMoreElements()) {
                    HttpHeader httpheader = (HttpHeader) en.nextElement();
                    headers.addHeader(new Header(httpheader.getName(), httpheader.getValue()));
                }

                // Find the watcher, then perform content size reporting
                e deviceConnection = e.W(deviceId, bsmId);
                // Reporting happens only when a connection matches the device id and BSM id;
                // either id may be null.
                if (deviceConnection != null) {
                    deviceConnection.b(new f(url.toString(), content.length,
                            deviceConnection.qz(), headers));
                }
                // content was modified by the transcoder.
                // write the content to the HttpTransmission
                httpTransmission.setContent(content);

                setHttpHeaderValue("Content-Type",
                        responseContentType, httpTransmission, true);
                // Must be recomputed because the transcoded content length differs from the
                // original.
                setHttpHeaderValue("Content-Length",
                        Integer.toString(content.length), httpTransmission, false);

            } catch (Exception exp) {
                // log this error
                TranscoderLogger.log("css", exp.toString());
            }
        }
    }

    /**
     * Returns null only when content is null. Without a charset, the BOM decides it; with one, a
     * matching BOM is skipped and a generic utf-16 or utf-32 is narrowed to its byte order. The
     * charset is never taken from the BOM when the header names an unrelated charset.
     */
    private byte[] normalizeContent(byte[] content, String charset) {
        byte[] normalizedContent = null;

        if (content != null) {
            int byteOffset = 0; // Byte offset within the byte array content
            int byteLength = content.length; // Byte length within the byte array content

            // Detection the BOM informations

            if (charset == null) {
                // Scan BOM for both the encoding detection and skipping
                if (byteLength >= 3 && content[0] == (byte) 0xEF
                        && content[1] == (byte) 0xBB
                        && content[2] == (byte) 0xBF) {
                    charset = "utf-8";
                    byteOffset = 3; // Skip the length of BOM
                } else if (byteLength >= 2 && content[0] == (byte) 0xFE
                        && content[1] == (byte) 0xFF) {
                    charset = "utf-16be";
                    byteOffset = 2; // Skip the length of BOM
                } else if (byteLength >= 2 && content[0] == (byte) 0xFF
                        && content[1] == (byte) 0xFE) {
                    // FF FE 00 00 is tested before plain FF FE because the UTF-16LE mark is a
                    // prefix of the UTF-32LE mark; reversing the checks would misread UTF-32LE as
                    // UTF-16LE.
                    if (byteLength >= 4 && content[2] == (byte) 0x00
                            && content[3] == (byte) 0x00) {
                        byteOffset = 4; // Skip the length of BOM
                        charset = "utf-32le";
                    } else {
                        byteOffset = 2; // Skip the length of BOM
                        charset = "utf-16le";
                    }
                } else if (byteLength >= 4 && content[0] == (byte) 0x00
                        && content[1] == (byte) 0x00
                        && content[2] == (byte) 0xFE
                        && content[3] == (byte) 0xFF) {
                    byteOffset = 4; // Skip the length of BOM
                    charset = "utf-32be";
                }
            } else {
                // Scan BOM for skipping decision
                if (charset.equalsIgnoreCase("utf-8") && byteLength >= 3) {
                    if (content[0] == (byte) 0xEF && content[1] == (byte) 0xBB
                            && content[2] == (byte) 0xBF) {
                        byteOffset = 3; // Skip the length of BOM
                    }
                } else if (charset.equalsIgnoreCase("utf-16") && byteLength >= 2) {
                    if (content[0] == (byte) 0xFE && content[1] == (byte) 0xFF) {
                        byteOffset = 2; // Skip the length of BOM
                        charset = "utf-16be";
                    } else if (content[0] == (byte) 0xFF
                            && content[1] == (byte) 0xFE) {
                        byteOffset = 2; // Skip the length of BOM
                        charset = "utf-16le";
                    }
                } else if (charset.equalsIgnoreCase("utf-32") && byteLength >= 4) {
                    if (content[0] == (byte) 0x00 && content[1] == (byte) 0x00
                            && content[2] == (byte) 0xFE
                            && content[3] == (byte) 0xFF) {
                        byteOffset = 4; // Skip the length of BOM
                        charset = "utf-32be";
                    } else if (content[0] == (byte) 0xFF
                            && content[1] == (byte) 0xFE
                            && content[2] == (byte) 0x00
                            && content[3] == (byte) 0x00) {
                        byteOffset = 4; // Skip the length of BOM
                        charset = "utf-32le";
                    }
                }
            }

            // With no declared charset and no BOM, the bytes are decoded and re-encoded with the
            // platform default, leaving them unchanged only if that default round-trips every
            // byte.
            if (charset == null) {
                // If the charset is still NULL, decode with the default charset
                normalizedContent = new String(content, byteOffset,
                        byteLength - byteOffset).getBytes();
            } else {
                try {
                    // Decode with the specified charset, falling back to the default charset
                    normalizedContent = new String(content, byteOffset,
                            byteLength - byteOffset, charset).getBytes();
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default, still skipping
                    // any BOM found above.
                    normalizedContent = new String(content, byteOffset,
                            byteLength - byteOffset).getBytes();
                }
            }
        }

        return normalizedContent;
    }
}
