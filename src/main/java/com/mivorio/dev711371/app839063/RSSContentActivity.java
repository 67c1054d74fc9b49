/*
 * Base for detail screens that page through one channel's items. onCreate reads the extras set by
 * the list screen, builds the pager and adapter through subclass hooks, then starts loader 1.
 * onLoadFinished gives each cursor to the adapter and jumps to the requested position on the first
 * delivery. The options menu adds a share item that builds text from the current row. Up
 * navigation launches the intent passed in UP_INTENT when one was given.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener
{
    protected ViewPager viewPager;
    protected ContentPagerAdapter pagerAdapter;
    String activityTitle = "";
    boolean openLinkInApp = false;
    private long channelId = 0;
    private int position = -1;
    private boolean onlyShowItemsInFeed = false;
    int currentPage = -1;
    private boolean suppressAdMob;
    private boolean suppressAds;
    private Intent upIntent;

    protected abstract ContentPagerAdapter createPagerAdapter();
    protected abstract ViewPager createViewPager();
    protected abstract int getOptionsMenuResId();

    @Override protected String getActivityTitleForAnalytics() { return activityTitle; }

    /**
     * Picks the first non-empty value among content, description and summary. For example, content
     * "" and description "abc" give "abc"; if all three are null or empty the result is summary's
     * value, or "" when summary is null.
     */
    protected static String getContentText(Cursor cursor)
    {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if(content == null || content.equals("")) {
            // fall back to description when there is no content
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if(content == null || content.equals("")) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if(content == null)
                content = "";
        }
        return content;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
	    Bundle intentBundle = getIntent().getExtras();
	    if(intentBundle != null)
	    {
	        // Defaults apply only when an extras bundle exists; without one, position stays -1 and
	        // channelId stays 0.
	        position = intentBundle.getInt("POSITION", 0);
	        channelId = intentBundle.getLong("CHANNELID", -1);
	        activityTitle = intentBundle.getString("FEED_LIST_ACTIVITY_TITLE");
	        openLinkInApp = intentBundle.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdMob = intentBundle.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = intentBundle.getBoolean("SUPPRESS_ADS", false);
	        upIntent = intentBundle.getParcelable("UP_INTENT");
	        onlyShowItemsInFeed = intentBundle.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
        }
	    // A title extra can be absent even when other extras exist, so null is turned into ""
	    // before it is used as the toolbar title.
	    if(activityTitle == null)
	        activityTitle = "";
		setToolbarTitle(activityTitle);

	    // The adapter must be attached before initLoader, because onLoadFinished passes the cursor
	    // straight to pagerAdapter.
	    viewPager = createViewPager();
	    // Keeps two pages on each side of the current one alive, so fragments for nearby items are
	    // not recreated during swiping.
	    viewPager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
	    viewPager.setAdapter(pagerAdapter);
		// Pager callbacks go to the empty listener methods below.
		viewPager.setOnPageChangeListener(this);

	    // LoaderCallbacks will be notified on loads completion on ui thread; begin loading now
	    getSupportLoaderManager().initLoader(1, null, this);

        if(!suppressAds)
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, suppressAdMob);
	}

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
	public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

	@Override
	public final void onPageSelected(int position) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
	public void onLoadFinished(final Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
	    if(loader.getId() == 1) // this is channel items loader
	    {
	        if(pagerAdapter != null)
	            pagerAdapter.swapCursor(cursor);
	        if(viewPager != null && currentPage == -1) // later deliveries leave the pager where it is
	            viewPager.setCurrentItem(currentPage = position, false);
	    }
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
		String[] projectionDetail = {"_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
				"pubdate",
				"_data",
				"thumb"};

		String selection = "channel_id = ?";
		String selectionArgs[] = {Long.toString(channelId)};
		// Limits items to rows whose last_update is at least the date stored under this channel id
		// in the RssRefreshDates preferences. With no stored date, every item of the channel is
		// shown.
		if(onlyShowItemsInFeed)
		{
			SharedPreferences settings = getSharedPreferences("com.mivorio.dev711371.app839063.RssRefreshDates", Context.MODE_PRIVATE);
			String lastUpdate = null;
			if(settings != null)
				lastUpdate = settings.getString(Long.toString(channelId), null);
			if(lastUpdate != null)
			{
				selection += " AND last_update >= ?";
				selectionArgs = new String[] {Long.toString(channelId), lastUpdate};
			}
		}

		// create the loader for this channel's items
        return new CursorLoader(this, RssContract.ItemContract.CONTENT_URI, projectionDetail, selection, selectionArgs, null);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		// On the Framework level, onLoaderReset means that the loader's reference
		// should be discarded at this point in its lifecycle, in effect marking its
		// data invalid.  You can therefore, do one of two things as appropriate:
		//
		// allow the system to reclaim the data
		// acquire full control over Cursor lifetime by calling Activity.managedQuery--if
		// done, you should free the data using stopManagingCursor.
		pagerAdapter.swapCursor(null);
	}

	public void onClick(View button)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu resource comes from the subclass, and the share item is added on top of it.
        getMenuInflater().inflate(getOptionsMenuResId(), menu);

		MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if(shareItem != null)
        {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // always show share in action bar
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

	    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        if(!suppressAds)
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, suppressAdMob);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int id = item.getItemId();
        Intent shareIntent = null;
	    // Without an UP_INTENT extra, Home falls through to the superclass handling.
	    if (id == android.R.id.home && upIntent != null)
        {
            // respond to up navigation by using intent indicated
            ActivityLauncher.launch(this, upIntent);
            return true; // indicate user action has been handled
        }
	    else
        if(id == R.id.share)
        {
            int position = viewPager.getCurrentItem();
            Cursor cursor = pagerAdapter.getCursor();
            // The text is the title and the link joined by ": ". An empty title leaves just the
            // link, and a null title becomes "null" through String.valueOf.
            if(position >= 0 && cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToPosition(position);
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String titleText = String.valueOf(title);
                shareIntent.putExtra(Intent.EXTRA_TEXT, (titleText.equals("") ? titleText : titleText + ": ") + url);
            }
            if(shareIntent != null)
                startActivity(shareIntent);
            // Reports the share item as handled even when no row was available and nothing was
            // sent.
            return true;
        }

        return super.onOptionsItemSelected(item);
	}
}
