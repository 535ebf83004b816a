/*
 * Dispatches requests with results routed through a wrapper callback. executeRequest falls back to
 * the request's default callback when none is given, installs a wrapper that forwards to it
 * through notifyListener, and hands the request to RequestDispatcher.
 */
package sdk.core.web;

public final class RequestHelper {
    public static void executeRequest$default(Request request, RequestCallback requestCallback, int i, Object obj) throws Exception {
        // Bit 2 of the mask marks the callback as omitted: with mask 2, a passed callback is
        // discarded and the request's default is used.
        if ((i & 2) != 0) {
            requestCallback = null;
        }
        executeRequest(request, requestCallback);
    }

    public static final <T> void executeRequest(Request<T> request, RequestCallback<T> requestCallback) throws Exception {
        if (requestCallback == null) {
            requestCallback = request.getDefaultCallback();
        }
        request.setCallback(new RequestHelper$$ExternalSyntheticLambda0(requestCallback));
        RequestDispatcher.getInstance().dispatch(request);
    }

    public static final <T> void notifyListener(RequestCallback<T> requestCallback, RequestStatus result, String identifier, T result2) {
        // When neither a callback nor a default exists, results are dropped here without error.
        if (requestCallback != null) {
            requestCallback.onResult(result, identifier, result2);
        }
    }
}
