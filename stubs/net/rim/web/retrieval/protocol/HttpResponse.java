// Stand-in for the HTTP proxy that loads transcoders: a response.
package net.rim.web.retrieval.protocol;

public class HttpResponse extends HttpTransmission {
}
