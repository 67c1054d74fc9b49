/*
 * Every value comes from the fragment's arguments, which are read when the view is created. The
 * same web view serves both the rendered item and the refresh action.
 */
package com.mivorio.dev711371.app839063;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * One RSS item in an ExtendedWebView: its title (a link to the item), age and HTML content. Links
 * open in the web view when openLinkInApp, else outside the app; the refresh menu item reloads the
 * page.
 */
public class RSSContentFragment extends Fragment {

    private ExtendedWebView webView;

    /**
     * Values go into arguments rather than fields so they survive the fragment being recreated by
     * the system.
     */
    static Fragment newInstance(String title, String link, String content, String timeAgo, boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("timeAgo", timeAgo);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would not receive onOptionsItemSelected for the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        webView = new ExtendedWebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (args.getBoolean("openLinkInApp")) {
                    // Returning false lets the web view load the link itself.
                    return false;
                }
                try {
                    IntentUtils.openInBrowser(getActivity(), url);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
                // True tells the web view not to load the link, whether or not an outside app
                // could open it.
                return true;
            }
        });
        String link = args.getString("link");
        // Link, title and age are HTML-encoded, while the content is inserted as raw HTML;
        // String.valueOf turns a null title into the text "null".
        String html = "<h2><a href=\"" + TextUtils.htmlEncode(link) + "\">"
                + TextUtils.htmlEncode(String.valueOf(args.getString("title"))) + "</a></h2><p>"
                + TextUtils.htmlEncode(args.getString("timeAgo")) + "</p>" + args.getString("content");
        // Using the item link as the base URL resolves relative links and images in the content
        // against the item's address.
        webView.loadDataWithBaseURL(link, html, "text/html", "UTF-8", null);
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
