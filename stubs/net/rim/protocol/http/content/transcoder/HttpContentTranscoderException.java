// Stand-in for the HTTP proxy that loads transcoders: a transcoder's failure.
package net.rim.protocol.http.content.transcoder;

public class HttpContentTranscoderException extends Exception {
}
