/*
 * Activity showing a Twitter timeline in a RecyclerView, with swipe-to-refresh and loading of
 * older tweets on scroll. refresh and loadMore set isLoading, show the progress indicators and
 * start a TweetFetchTask with paging built from the adapter's first or last tweet. The task
 * reports back through the listener callbacks. onTweetsLoaded merges tweets and returned request
 * parameters, and showRateLimit reports a rate limit; both hide the indicators and clear
 * isLoading. The isLoading flag is what keeps a second fetch from starting while one is running.
 */
package com.mivorio.dev711371.app839063;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

public class Twitter20802 extends MivorioActivity implements TweetLoadTask.TweetLoadListener
{

    /**
     * Static, so the values read from resources in onCreate are shared by all instances;
     * screenName is the argument given to each fetch task.
     */
    private static String screenName = "";
    private static String listName = "";
    private static String searchString = "";
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();

    protected RecyclerView recyclerView;
    protected TweetAdapter tweetAdapter;
    /**
     * Passed to every fetch task; onTweetsLoaded only adds keys that are missing, so the first
     * value stored for a key stays in use.
     */
    private final ConcurrentHashMap<String, String> requestParams = new ConcurrentHashMap<String, String>(20);

    int activityId = -1;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    private SwipeRefreshLayout swipeRefresh;

    private final int startPage = 0;

    private String consumerKey = "YOUR_CONSUMER_KEY";
    private String consumerSecret = "YOUR_CONSUMER_SECRET";
    private String authToken = "";
    private String authSecret = "";
    private Toast toast = null;
    private boolean initialized = false;
    private boolean exhausted = false;
    /**
     * Set when a fetch starts and cleared in onTweetsLoaded and showRateLimit; refresh, loadMore
     * and the scroll listener skip work while it is true.
     */
    boolean isLoading = false;
    private TweetLoadTask loadTask = null;


    private Intent createShareIntent(int position) {
        if (position < 0) {
            return null;
        }
        if (tweetAdapter != null) {
        	if (tweetAdapter.getItemCount() == 0)
				return null;

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Tweet tweet = null;
            try {
                // An out-of-range position leaves tweet null instead of throwing, which ends in a
                // null result.
                tweet = tweetAdapter.getItem(position);
            } catch (IndexOutOfBoundsException e) {
                // Suppress.
            }
            if (tweet != null) {
                String tweetString = "";
                if (tweet.isValid()) {
                    tweetString = tweet.getText() + " -- " + tweet.getUserName() + " (@" + tweet.getScreenName() + ")";
                }
                if (tweetString != null && !tweetString.equals("")) {
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, tweetString);
                    return Intent.createChooser(shareIntent, getString(R.string.share_using));
                }
            }
        }
        return null;
    }

    /**
     * sinceIdOrMaxId true marks a refresh for newer tweets and false a page of older ones; the
     * flag comes back in onTweetsLoaded to decide where results are inserted.
     */
    private void fetchTweets(Paging paging, boolean sinceIdOrMaxId) {
        final TweetFetchTask task = new TweetFetchTask(requestParams, this, consumerKey, consumerSecret, authToken, authSecret, paging, sinceIdOrMaxId);
        task.execute(screenName);
    }

    private void showRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
		// refreshItem exists only after onCreateOptionsMenu has run, hence the null check.
		if (refreshItem != null) {
			refreshItem.expandActionView();
        }
    }

    private void stopLoading() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (refreshItem != null) {
			refreshItem.collapseActionView();
        }
		// Cancels any tracked load task and forgets it.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
    }
    
    /**
     * Paging for the next older page: the max id is one below the id of the last (oldest) tweet,
     * so the last id 1000 gives max id 999 and that tweet is not fetched again. Returns null when
     * the adapter is empty or the last tweet is invalid, and that null is passed on to the fetch
     * task.
     */
    private Paging buildMaxIdPaging() {
        Paging paging = null;
        if (tweetAdapter != null) {
            final int position = tweetAdapter.getItemCount() - 1;
            if (position >= 0) {
                try {
                    if (position < tweetAdapter.getItemCount()) {
                        final Tweet tweet = tweetAdapter.getItem(position);
                        if (tweet != null && tweet.isValid()) {
                            paging = new Paging();
                            paging.setMaxId(tweet.getId() - 1);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        return paging;
    }

    /**
     * Paging for newer tweets, starting from the id of the first (newest) tweet; unlike
     * buildMaxIdPaging it always returns a Paging, with no since id set when the list is empty.
     */
    private Paging buildSinceIdPaging() {
        Paging paging = new Paging();
        if (tweetAdapter != null) {
            try {
                if (tweetAdapter.getItemCount() > 0) {
                    final Tweet tweet = tweetAdapter.getItem(0);
                    if (tweet != null && tweet.isValid()) {
                        paging.setSinceId(tweet.getId());
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        
        return paging;
    }

    /**
     * Does nothing while a fetch is running, so repeated pulls or menu taps start only one fetch.
     */
    final void refresh() {
        if (!isLoading) {
            isLoading = true;
            showRefreshing();
            fetchTweets(buildSinceIdPaging(), true);
        }
    }

    final void loadMore() {
        if (!isLoading) {
            isLoading = true;
            showRefreshing();
            fetchTweets(buildMaxIdPaging(), false);
        }
    }

    /**
     * Read from the private TWITTER_PREFS file, so a stored retry time survives restarts; an empty
     * string means none is stored.
     */
    @Override
    public final String getRetryTime() {
        String currentRetry = "";
        SharedPreferences prefs = this.getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
        if (prefs != null) {
            currentRetry = prefs.getString("RETRY_TIME", "");
        }
        return currentRetry;
    }

    @Override
    public final void setRetryTime(String retry) {
        if (retry != null) {
            SharedPreferences prefs = this.getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putString("RETRY_TIME", retry);
                    // commit writes synchronously before returning.
                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public final void showRateLimit(Date retry) {
        final String message;
        
        // Milliseconds until the retry time. Exactly 0 shows the clock time; any other value shows
        // whole minutes, at least 1. For example, 150000 ms gives 2, while 30000 ms or a time
        // already past gives 1.
        final long diff = retry.getTime() - System.currentTimeMillis();
		if (diff == 0) {
			final SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss aa");
			df.setTimeZone(TimeZone.getDefault());
			message = getString(R.string.twitter_rate_limit_exceeded_time, df.format(retry));
		} else {
			long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
			if (minutes <= 0) {
				minutes = 1;
			}
			message = getString(R.string.twitter_rate_limit_exceeded_minutes, minutes);
		}
		
		final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		if (toast != null) {
			toast.show();
		}
		
        // Clearing isLoading after a rate limit lets a later refresh or scroll try again.
        stopLoading();
        isLoading = false;
    }

    @Override
    public final void onTweetsLoaded(List<Tweet> tweets, HashMap<String, String> prefs, boolean sinceIdOrMaxId, Paging paging) {
        if (tweetAdapter != null && tweets != null) {
			// Refresh results are walked from the end and each is inserted at index 0, so the
			// batch keeps its order at the top. Input [x, y, z] inserts z, then y, then x, leaving
			// x, y, z above the older tweets.
			if (sinceIdOrMaxId) {
				final ListIterator<Tweet> i = tweets.listIterator(tweets.size());
				while (i.hasPrevious()) {
					final Tweet tweet = i.previous();
					if (tweet != null && tweet.isValid()) { 
						// A tweet whose id equals the since id is skipped so the current top tweet
						// is not added twice; with a null paging nothing from the batch is added.
						if (paging != null && tweet.getId() != paging.getSinceId()) {
							tweetAdapter.items.add(0, tweet);
							tweetAdapter.notifyItemInserted(0);
						}
					}
				}
			} else {
				// Older pages are appended in order, each reported at its new last index.
				for (Tweet tweet : tweets) {
					tweetAdapter.items.add(tweet);
					tweetAdapter.notifyItemInserted(tweetAdapter.getItemCount() - 1);
				}
			}
		}
		if (prefs != null) {
			for ( Map.Entry<String, String> entry : prefs.entrySet() ) {
				String value = requestParams.get( entry.getKey() );
				if ( value == null ) {
					requestParams.put( entry.getKey() , entry.getValue() );
				}
			}
		}
		// loadTask is cleared first, so stopLoading finds no task to cancel for the fetch that
		// just finished.
		loadTask = null;
		stopLoading();
		isLoading = false;
    }
    
    @Override
    public final void showMessage(String message) {
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        if (toast != null) {
            toast.show();
        }
    }
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Twitter20802_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Twitter";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int groupId = item.getGroupId();
        final int id = item.getItemId();
        if (id == R.id.follow_user) {
			tweetAdapter.followUser(this, groupId, 1);
			return true;
        }
        // For share, the item's group id is used as the adapter position of the tweet.
        if (id == R.id.share) {
            if (groupId < 0) {
                return super.onContextItemSelected(item);
            }
            Intent shareIntent = createShareIntent(groupId);
            if (shareIntent != null) {
                try {
                    // If no app can handle the chooser, nothing happens.
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    // Ignore.
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Twitter20802_activity_title);

        swipeRefresh = findViewById(R.id.swipe_container);
        
        // The id is looked up only once per instance.
        if (activityId == -1) {
            activityId = ActivityHelper.getId(this);
        }
        
        recyclerView = findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
        
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

        final Resources res = Twitter20802.this.getApplicationContext().getResources();
		if (res != null) {
			screenName = res.getString(R.string.Twitter20802_screen_name);
			listName = res.getString(R.string.Twitter20802_list_name);
			searchString = res.getString(R.string.Twitter20802_search_string);
		}

        // The adapter starts empty, and the loadMore call below fetches the first page; with no
        // tweets buildMaxIdPaging returns null.
        tweetAdapter = new TweetAdapter(this, new ArrayList<Tweet>());
        recyclerView.setAdapter(tweetAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    // Loads more once the last item is on screen. For example, first visible 15
                    // plus 6 visible children reaches 21 total items.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loadMore();
                    }
                }
            }
        });

        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refresh();
                }
            });
        }

		// Fetch some data.
        loadMore();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.twitter_list_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // A fetch started in onCreate, before the menu existed, gets its indicator shown now that
        // refreshItem is set.
        if (isLoading) {
            showRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacementType.CONTENT, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the progress indicators and cancels any tracked load task when the activity leaves
		// the foreground.
		stopLoading();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void setContentView() {
		// This layout supplies the swipe_container, recycler and contentAdLayout views looked up
		// in onCreate.
		setContentView(R.layout.twitter_main);
	}
}
