/*
 * Hierarchy listener for an ad container that, when a newly added child holds a WebView the bridge
 * accepts, reports the ad as loaded and then collects elements from the child, forwarding any
 * non-empty result to the bridge's listener.
 */
package sdk.core.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    private final WebViewBridge bridge;

    HierarchyListener(WebViewBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // tryAttach returns true only when the child yields a WebView that differs from the one
        // already tracked, so re-adding the same view triggers nothing.
        if (bridge.tryAttach(child)) {
            bridge.getAdContainer().onAdLoaded(bridge.getWebView());
            ElementCollector.collect(child, 10, this::submitEntries);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

    private void submitEntries(Set<String> reportedElements) {
        if (bridge.getListener() != null && !reportedElements.isEmpty()) {
            bridge.getListener().onEntries(new WeakReference<>(bridge.getWebView()), reportedElements);
        }
    }
}
