package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that tells WebViewPager whether its page can still scroll sideways, so the page takes
 * the drag before the pager turns.
 */
public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    /**
     * direction: negative for left, positive for right, as in View.canScrollHorizontally.
     */
    public boolean canScrollContent(int direction) {
        // At the page's edge this is false, and the pager takes the drag.
        return canScrollHorizontally(direction);
    }
}
