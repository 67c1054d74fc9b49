/*
 * Fetches one user's timeline as an AsyncTask. onPreExecute reads the stored retry time on the
 * main thread. doInBackground either stops early while an earlier rate limit still applies, or
 * builds a twitter4j client and fetches the timeline of the first screen name. The client uses
 * user OAuth when a token is given, otherwise app-only auth with a cached or newly fetched bearer
 * token. The outcome goes into the inherited tweets, prefs, retry and message fields, which
 * TweetLoadTask.onPostExecute hands to the listener.
 */
package com.mivorio.dev711371.app839063;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Fetches the timeline of the screen name given to execute, with twitter4j and the paging given
 * (none: the newest page). With no user token it signs in app-only; the bearer token it gets
 * comes back in the loaded prefs, and later fetches take it from the request params.
 */
class TweetFetchTask extends TweetLoadTask {

    /**
     * Key under which a newly fetched bearer token is put into the result prefs, and under which a
     * cached one is looked up in requestParams.
     */
    static final String BEARER_TOKEN = "bearer_token";

    private final ConcurrentHashMap<String, String> requestParams;
    private final String consumerKey;
    private final String consumerSecret;
    private final String token;
    private final String tokenSecret;
    /**
     * Milliseconds as text, or "" when no rate limit is pending; it is captured before the
     * background work starts.
     */
    private String retryTime;

    TweetFetchTask(ConcurrentHashMap<String, String> requestParams, TweetLoadListener listener, String consumerKey,
                   String consumerSecret, String token, String tokenSecret, Paging paging, boolean sinceIdOrMaxId) {
        super(listener, paging, sinceIdOrMaxId);
        this.requestParams = requestParams;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the main thread, so the listener is only asked for the retry time
        // there.
        retryTime = listener.getRetryTime();
    }

    @Override
    protected Void doInBackground(String... screenNames) {
        // Until the retry time of an earlier rate limit has passed, the server is not asked.
        if (!retryTime.equals("") && Long.parseLong(retryTime) > System.currentTimeMillis()) {
            // While a rate limit is pending, retry is set and no request is made; onPostExecute
            // stores this time again and shows the rate limit.
            retry = new Date(Long.parseLong(retryTime));
            return null;
        }

        final ConfigurationBuilder config = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret);
        final String bearerToken = requestParams.get(BEARER_TOKEN);
        // An empty user token selects app-only auth. A cached bearer token is handed to twitter4j;
        // without one, the client has none yet.
        if (token.equals("")) {
            config.setApplicationOnlyAuthEnabled(true);
            if (bearerToken != null) {
                config.setOAuth2TokenType("bearer").setOAuth2AccessToken(bearerToken);
            }
        } else {
            config.setOAuthAccessToken(token).setOAuthAccessTokenSecret(tokenSecret);
        }
        final Twitter twitter = new TwitterFactory(config.build()).getInstance();

        try {
            final HashMap<String, String> newPrefs = new HashMap<String, String>();
            // A new bearer token is fetched only when none was cached. It goes into the result
            // prefs so later fetches can pass it in through requestParams; with a cached token the
            // prefs stay empty.
            if (token.equals("") && bearerToken == null) {
                newPrefs.put(BEARER_TOKEN, twitter.getOAuth2Token().getAccessToken());
            }
            final ArrayList<Tweet> loaded = new ArrayList<Tweet>();
            // A null paging asks for the default newest page. Only the first screen name given to
            // execute is used.
            for (twitter4j.Status status : paging == null ? twitter.getUserTimeline(screenNames[0])
                    : twitter.getUserTimeline(screenNames[0], paging)) {
                loaded.add(new Tweet(status.getId(), status.getText(), status.getUser().getName(),
                        status.getUser().getScreenName()));
            }
            // Both fields are assigned only after the whole loop succeeds. After a
            // TwitterException they stay null, and onPostExecute still calls onTweetsLoaded with
            // them.
            tweets = loaded;
            prefs = newPrefs;
        } catch (TwitterException e) {
            if (e.exceededRateLimitation() && e.getRateLimitStatus() != null) {
                // The reset time is in seconds; for example, 1,000,000 s becomes the Date at
                // 1,000,000,000 ms.
                retry = new Date(e.getRateLimitStatus().getResetTimeInSeconds() * 1000L);
            } else if (e.getErrorMessage() != null) {
                message = e.getErrorMessage();
            } else {
                message = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            }
        }
        return null;
    }
}
