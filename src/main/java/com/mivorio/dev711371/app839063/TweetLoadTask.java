package com.mivorio.dev711371.app839063;

import android.os.AsyncTask;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import twitter4j.Paging;

/**
 * Loads tweets in the background and hands the outcome to its TweetLoadListener on the main
 * thread: the tweets, or a rate limit's retry time, or a message followed by the end of loading.
 */
abstract class TweetLoadTask extends AsyncTask<String, Void, Void> {

    interface TweetLoadListener {

        /**
         * The stored retry time of an earlier rate limit, in milliseconds, or "".
         */
        String getRetryTime();

        void setRetryTime(String retry);

        void showRateLimit(Date retry);

        void onTweetsLoaded(List<Tweet> tweets, HashMap<String, String> prefs, boolean sinceIdOrMaxId, Paging paging);

        void showMessage(String message);
    }

    /**
     * These are fixed when the task is made and passed back to the listener as they are.
     */
    protected final TweetLoadListener listener;
    protected final Paging paging;
    protected final boolean sinceIdOrMaxId;

    // What doInBackground found.
    protected List<Tweet> tweets;
    /**
     * These are set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
     * on the main thread.
     */
    protected HashMap<String, String> prefs;
    protected Date retry;
    protected String message;

    TweetLoadTask(TweetLoadListener listener, Paging paging, boolean sinceIdOrMaxId) {
        this.listener = listener;
        this.paging = paging;
        this.sinceIdOrMaxId = sinceIdOrMaxId;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The message comes first. Then either the rate limit or the loaded tweets follow, never
        // both.
        if (message != null) {
            listener.showMessage(message);
        }
        if (retry != null) {
            // Stored as milliseconds in a string, the form that getRetryTime gives back.
            listener.setRetryTime(String.valueOf(retry.getTime()));
            listener.showRateLimit(retry);
        } else {
            // Also after an error, with no tweets, so that the listener's loading ends.
            listener.onTweetsLoaded(tweets, prefs, sinceIdOrMaxId, paging);
        }
    }
}
