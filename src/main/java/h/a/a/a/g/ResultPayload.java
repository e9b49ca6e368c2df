package h.a.a.a.g;

/**
 * The payload of a WebViewBridge request, handed to the ResultHandler and back to the request's
 * callback as it is.
 */
public class ResultPayload {
}
