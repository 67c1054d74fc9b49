/*
 * Shows one RSS channel's items in a list and keeps them fresh by starting RssService and tracking
 * its progress through broadcasts. onCreate and onResume register a start receiver and call
 * loadFeed. loadFeed asks the content provider to insert the feed URL as a channel and checks that
 * channel's last_update. If a fetch is due, it registers a response receiver, clears last_update
 * and starts the service. The response receiver ends the refresh, unregisters itself and stamps
 * last_update. onPause unregisters both receivers, ends the refresh and stops the service. Cursor
 * loader 1 supplies the channel's items to the list, and item taps open a detail screen or the
 * browser according to getLinkAction.
 */
package com.mivorio.dev711371.app839063;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks,
        RecyclerListeners.OnItemClickListener, RecyclerListeners.OnItemShareListener {
	// additional Intent params necessary for launching content activity
    int activityId = -1;
	/**
	 * Parsed from the channel URI in loadFeed and stays -1 until then; the items loader, the
	 * last_update updates and the detail extras all use it.
	 */
	private long channelId = -1;
	/**
	 * Set in onCreate; both receivers match broadcasts against this value.
	 */
	private String feedUrl;
    /**
     * Non-null only while registered, so registration and unregistration each happen at most once
     * per resume/pause cycle.
     */
    private RSSStartReceiver startReceiver;
	/**
	 * Non-null while a fetch started by loadFeed is running; loadFeed returns early while it is
	 * set, so a second fetch cannot start.
	 */
	private RSSResponseReceiver responseReceiver;
	private MenuItem refreshItem; // will be null if onCreateOptionsMenu is not called!
	private boolean refreshPending; // set to true in case we begin refresh before refreshItem has been bound to action bar item

    protected abstract String getActivityTitle();
    protected abstract String getActivityType();
	// returns the string URL of the RSS feed to parse
	protected abstract String getFeedUrl();
	// returns LinkAction value
	protected abstract int getLinkAction();
    // returns whether to fetch media
    protected abstract boolean isMediaSupported();
    protected abstract void onFetchStarted();
    protected abstract void onFetchStopped();
    protected abstract Class<?> getDetailActivityClass();
	protected abstract Intent getUpIntent();

	/**
	 * Registers only when no start receiver exists, so calling it from both onCreate and onResume
	 * does not register twice.
	 */
	private void registerStartReceiver()
	{
		if(startReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev711371.app839063.intent.action.FEED_STARTING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, intentFilter);
		}
	}

	/**
	 * Clearing the field after unregistering is what lets loadFeed start another fetch; with the
	 * field already null this does nothing.
	 */
	protected final void unregisterResponseReceiver()
	{
        if(responseReceiver != null)
        {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
	}

	/**
	 * If the menu is not bound yet, the request is remembered in refreshPending and replayed by
	 * onCreateOptionsMenu once refreshItem exists.
	 */
	protected final void beginRefresh()
	{
		// in some cases onCreateOptionsMenu is not called so refreshItem would be null
		if(refreshItem != null)
		{
			refreshItem.expandActionView();
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	/**
	 * onFetchStopped is called every time, including from onPause when no fetch was running, so
	 * subclasses must tolerate unmatched stops.
	 */
	protected final void endRefresh()
	{
		if(refreshItem != null)
		{
			refreshItem.collapseActionView();
		}
		onFetchStopped();
		refreshPending = false;
	}

	/**
	 * Allowed results of getLinkAction; onItemClick ignores any other value. getValues returns a
	 * copy so callers cannot change VALUES.
	 */
	public static final class LinkAction
	{
        public static final int DETAIL_EXTERNAL = 1;
        public static final int DETAIL_IN_APP = 2;
        public static final int BROWSER = 3;

        private static final int[] VALUES = {DETAIL_EXTERNAL, DETAIL_IN_APP, BROWSER};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected LinkAction() {
        }
    }

	@Override protected boolean isDetailActivity() { return false; }
	@Override protected boolean isToolbarEnabled() { return true; }
	@Override protected String getActivityTitleForAnalytics() { return getActivityTitle(); }
	@Override protected String getActivityTypeForAnalytics() { return getActivityType(); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		feedUrl = getFeedUrl();
        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }

		// register receiver to be notified when service is starting
		registerStartReceiver();

		// load feed
		loadFeed(false);

        // With a null or empty feed URL, neither loadFeed nor the items loader does anything, and
        // the list stays empty.
        if(feedUrl != null && !feedUrl.equals(""))
        {
            // LoaderCallbacks will be notified on loads completion on ui thread; begin loading now
            getSupportLoaderManager().initLoader(1, null, this);
        }
	    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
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
		// Needed because onPause unregistered the start receiver; loadFeed repeats the freshness
		// check, or returns early if a fetch from onCreate is still registered.
		registerStartReceiver();
		loadFeed(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Unregisters both receivers before stopping the service, so the service's final broadcast
		// is not handled here and last_update stays cleared; the next loadFeed therefore
		// refetches.
		if (startReceiver != null)
		{
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
        unregisterResponseReceiver();
		endRefresh();

		// stop any fetch that is still running
		Intent intent = new Intent(this, RssService.class);
		stopService(intent);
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

	/**
	 * Decides whether to fetch. forceRefresh always fetches; otherwise a fetch happens when
	 * last_update is empty, unparseable or more than 5 minutes old. For example, last_update 10:00
	 * gives nextUpdate 10:05: at 10:04 the comparison is positive and nothing is fetched; at 10:06
	 * it is negative and a fetch starts; at exactly 10:05 it is 0, so no fetch.
	 */
	public final void loadFeed(boolean forceRefresh)
	{
		// make sure we aren't already loading
        if(responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            // add channel URL as feed
            boolean needRefresh = false;
            ContentResolver contentResolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", feedUrl); // set channel title to feedUrl until channel is processed
            contentValues.put("link", feedUrl);
            Uri channelUri = contentResolver.insert(RssContract.ChannelContract.CONTENT_URI, contentValues);
            String dateNow = DateParser.now();
            // refresh when forced, or when the last update is missing or older than 5 minutes
            Cursor cursor = contentResolver.query(channelUri, null, null, null, null);
            // A null or empty cursor leaves needRefresh false and channelId unchanged, so no fetch
            // starts.
            if (cursor != null && cursor.moveToFirst()) {
	            // keep channelId for the items loader
	            channelId = ContentUris.parseId(channelUri);

                if (!forceRefresh) {
                    String lastUpdateStr = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    if (lastUpdateStr != null && !lastUpdateStr.equals("")) {
                        Date lastUpdate = DateParser.parse(lastUpdateStr);
                        if (lastUpdate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lastUpdate);
                            calendar.add(Calendar.MINUTE, 5); // update every 5 minutes
                            Date nextUpdate = calendar.getTime();
                            Date now = DateParser.parse(dateNow);
                            // If the current time cannot be parsed, -1 is used, which forces a
                            // refresh.
                            int comparison = nextUpdate != null && now != null ? nextUpdate.compareTo(now) : -1;
                            needRefresh = comparison < 0;
                        } else {
                            needRefresh = true;
                        }
                    } else {
                        needRefresh = true;
                    }
                } else {
                    needRefresh = true; // force refresh
                }
                cursor.close();
            }
            if (needRefresh) {
                // A forced refresh skips onFetchStarted, but endRefresh still calls onFetchStopped
                // when the fetch ends.
                if (!forceRefresh) {
	                onFetchStarted();
                }

	            // register to listen for results
                IntentFilter intentFilter = new IntentFilter("com.mivorio.dev711371.app839063.intent.action.FEED_PROCESSED");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, intentFilter);

	            ContentValues values = new ContentValues();
	            // Clearing last_update before the fetch means an interrupted fetch leaves the
	            // channel looking stale, so the next loadFeed fetches again; the response receiver
	            // writes the real time on success.
	            values.put("last_update", "");
	            contentResolver.update(RssContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[]{channelId + ""});

                // start download service
                Intent intent = new Intent(this, RssService.class);
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", isMediaSupported());
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(intent);
            }
            else {
                unregisterResponseReceiver();
            }
        }
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Same columns as the detail screen's loader, so cursor positions in the list match the
		// pager pages that POSITION selects.
		String[] projection = {"_id",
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
		String[] selArgs = {Long.toString(channelId)};

        return new CursorLoader(this, RssContract.ItemContract.CONTENT_URI, projection, selection, selArgs, null);
	}

    @Override
	public void onLoadFinished(Loader loader, Object data)
	{
        Cursor cursor = (Cursor) data;
        // Only loader 1 is created here; the id check keeps any other loader's cursor out of the
        // list.
        if(loader.getId() == 1) // this is channel items loader
            swapCursor(cursor);
	}
    @Override
	public void onLoaderReset(Loader loader)
	{
		swapCursor(null);
	}

    /**
     * Starts the refresh indicator for FEED_STARTING broadcasts whose URL extra equals this
     * screen's feedUrl; broadcasts for other feeds are ignored.
     */
    public class RSSStartReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");
            if(url != null && url.equals(feedUrl))
            {
                beginRefresh();
            }
        }
    }

    /**
     * Handles the service's results for this feed. STARTING true, or the FEED_STARTING action,
     * starts the indicator. STARTING false for feedUrl ends the refresh, unregisters this receiver
     * and writes the current time to last_update, so loadFeed skips fetching for the next 5
     * minutes.
     */
    public class RSSResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            if(intent.getAction().equals("com.mivorio.dev711371.app839063.intent.action.FEED_STARTING") || (url != null && url.equals(feedUrl) && starting))
            {
                beginRefresh();
            }
            else if(url != null && url.equals(feedUrl) && !starting)
            {
	            endRefresh();
                unregisterResponseReceiver();

	            // set channel last_update to current time, indicating this feed has been checked
	            String dateNow = DateParser.now();
	            ContentResolver contentResolver = getContentResolver();
	            ContentValues values = new ContentValues();
	            values.put("last_update", dateNow);
	            contentResolver.update(RssContract.ChannelContract.CONTENT_URI, values, "_id=?", new String[]{channelId + ""});
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		// Binding refreshItem here and replaying a pending beginRefresh covers fetches that
		// started before the menu existed.
		refreshItem = menu.findItem(R.id.refresh);
		if(refreshPending)
		{
			beginRefresh();
		}

	    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
		if (id == R.id.refresh)
		{
			// Forces a fetch regardless of last_update, but loadFeed still does nothing while a
			// fetch is already registered.
			loadFeed(true);
			return true;
		}
	    else
			return super.onOptionsItemSelected(item);
	}

	@Override
    public final void onItemClick(Cursor cursor, int adapterPosition)
    {
	    if(adapterPosition >= 0) // ignore negative positions
	    {
			String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			Intent intent = null;
			// BROWSER opens the link directly and shows a toast if no app can handle it. The two
			// detail cases open the same activity and differ only in OPEN_LINK_IN_APP. Any other
			// value leaves intent null, so nothing happens.
			switch (getLinkAction()) {
				case LinkAction.BROWSER:
				try {
					IntentUtils.openInBrowser(this, url);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
				}
				break;
				case LinkAction.DETAIL_EXTERNAL:
					intent = new Intent(this, getDetailActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("OPEN_LINK_IN_APP", false);
					break;
				case LinkAction.DETAIL_IN_APP:
					intent = new Intent(this, getDetailActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("OPEN_LINK_IN_APP", true);
					break;
				default:
					break;
			}

			// These extras are read by RSSContentActivity.onCreate; POSITION is the adapter
			// position, which indexes the detail loader's cursor built with the same channel
			// selection.
			if(intent != null) {
				intent.putExtra("POSITION", adapterPosition);
				intent.putExtra("CHANNELID", channelId);
				intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityHelper.getTitle(this, activityId));
				intent.putExtra("SUPPRESS_ADMOB", false);
				intent.putExtra("SUPPRESS_ADS", false);
				intent.putExtra("UP_INTENT", getUpIntent());
				intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
				intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss_1590658597_d468dcacda);
				// A missing target activity is ignored, so the tap simply does nothing.
				try {
					ActivityLauncher.launch(this, intent);
				} catch(ActivityNotFoundException e) {}
			}
		}
    }

	@Override
	public final void onItemShare(Cursor cursor, int adapterPosition)
	{
		// Shares only the item's link as plain text through a chooser; negative positions are
		// ignored.
		if(adapterPosition >= 0) // ignore negative positions
		{
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			sendIntent.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
		}
      }
  }
