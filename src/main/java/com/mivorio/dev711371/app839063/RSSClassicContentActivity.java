/*
 * Detail screen in the classic layout: it supplies the layout and the ViewPager, and an adapter
 * that turns each item row into an RSSContentFragment holding the title, the link, the content
 * text picked by getContentText and a relative publish time. The options menu choice depends on
 * the row shown on the current page.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    @Override protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean isParentReachable() { return true; }
    @Override protected String getActivityTypeForAnalytics() { return "RSS Content"; }
    @Override protected boolean isDetailActivity() { return true; }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected final ContentPagerAdapter createPagerAdapter() {
        return new ClassicContentPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager createViewPager() {
        return findViewById(R.id.pager);
    }

    /**
     * The refresh menu is offered only when links open in app and the current item has a link;
     * with no cursor, no pager or no row for the page (no items yet) the link stays empty.
     */
    @Override
    protected final int getOptionsMenuResId() {
        String link = "";
        Cursor cursor = pagerAdapter.getCursor();
        // moveToPosition returns false for an out-of-range page, which keeps link empty and
        // selects the menu without refresh.
        if (cursor != null && viewPager != null && cursor.moveToPosition(viewPager.getCurrentItem())) {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        if (openLinkInApp && !link.equals("")) {
            return R.menu.rss_content_options_menu;
        }
        return R.menu.rss_content_options_menu_no_refresh;
    }

    public final class ClassicContentPagerAdapter extends ContentPagerAdapter
    {
        public ClassicContentPagerAdapter(Context context, FragmentManager fm)
        {
            super(context, fm);
        }

        /**
         * Builds one page from the row the cursor currently points at; the content text falls back
         * from content to description to summary.
         */
        @Override
        public final Fragment createFragment(Cursor cursor)
        {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String content = getContentText(cursor);

            String timeAgo = "";
            String pubDateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            // timeAgo stays empty when pubdate is missing or DateParser cannot parse it, and is
            // otherwise measured against the current device time.
            if(pubDateString != null && !pubDateString.equals(""))
            {
                Date pubDate = DateParser.parse(pubDateString);
                Date now = new Date();
                if(pubDate != null)
                    timeAgo = DateParser.getTimeAgo(pubDate, now);
            }
            return RSSContentFragment.newInstance(title, link, content, timeAgo, openLinkInApp);
        }
    };
}
