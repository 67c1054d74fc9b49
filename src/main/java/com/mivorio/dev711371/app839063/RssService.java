/*
 * Downloads one feed per queued intent and streams it into a FeedSaver. onHandleIntent broadcasts
 * FEED_STARTING and records a refresh timestamp for the channel in shared preferences. It then
 * fetches the URL over HTTP, unzipping gzip bodies, picks element handlers and runs a StreamParser
 * that fills the saver. The Flickr path uses RSS handlers only; the other path picks handlers from
 * the first bytes of the body. The static activeParser is shared with onDestroy, which can stop a
 * running parse, and the static activeCount decides when FEED_PROCESSED is broadcast. Errors
 * become toasts posted through the Handler made in onCreate.
 */
package com.mivorio.dev711371.app839063;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.xmlparser.core.ParseException;
import com.xmlparser.core.StreamParser;
import com.xmlparser.core.handlers.ElementHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
    /**
     * Stays -1 until an intent with extras sets it, and it is not reset between intents. It keys
     * the refresh date, feeds FeedSaver and bounds the stale-item delete.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Created in onCreate, so toasts posted from the worker thread that runs onHandleIntent
     * execute on the thread that created the service.
     */
    private Handler handler = null;
    private FeedSaver feedSaver = null;

    private static int activeCount = 0; // Just a quick "queue" depth to determine if all feeds have been load or not
    
    private FeedHandlerBuilder handlerBuilder = null;

    /**
     * Static so onDestroy can reach the parser that onHandleIntent is running. It is set just
     * before parse and cleared afterwards, or by onDestroy.
     */
    private static StreamParser<FeedSaver> activeParser;

    public RssService() {
        super("RssService");
        
        // One builder per service instance, reused for every intent this service handles.
        handlerBuilder = new FeedHandlerBuilder();
    }

    /**
     * Does nothing if the handler was never created.
     */
    private void showToast(String msg) {
        if (handler != null) handler.post(new ToastMessage(msg));
    }

    /**
     * Wraps a message so Toast.makeText runs on the handler's thread, not the worker thread.
     */
    final class ToastMessage implements Runnable {
        String message;
        public ToastMessage(String msg) { message = msg; }
        @Override
        public final void run() {
            Toast toast = Toast.makeText(RssService.this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }
    
    @Override
    public void onDestroy() {
        if (activeParser != null) {
            // Clears the parser's running flag and drops the shared reference. The null reference
            // is what onHandleIntent later reads as a parse that did not run to its end.
            activeParser.running = false;
            activeParser = null;
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Reset first so an intent without a URL extra cannot reuse the previous intent's URL in
        // its broadcasts.
        this.feedUrl = "";
        if (extras != null) {
            // Bundle.getLong yields 0 when the key is absent, so a missing CHANNEL_ID means
            // channel 0, not -1.
            this.channelId = extras.getLong("CHANNEL_ID");
            this.feedUrl = extras.getString("URL");
            boolean returnVideoLinks = extras.getBoolean("MEDIA_SUPPORT");
            boolean isFlickr = extras.getBoolean("FLICKR_ACTIVITY", false);

            Intent feedStarted = new Intent();
            feedStarted.setAction("com.mivorio.dev711371.app839063.intent.action.FEED_STARTING");
            feedStarted.addCategory(Intent.CATEGORY_DEFAULT);
            feedStarted.putExtra("URL", this.feedUrl);
            feedStarted.putExtra("STARTING", true);
            sendBroadcast(feedStarted);
            // Paired with the decrement after feedSaver.finish(). Each started feed holds the
            // count above zero until it ends.
            activeCount++;
            // Set once a download was parsed to its end; a parse that onDestroy stopped leaves
            // activeParser null.
            boolean fetched = false;
            
            // Save the time the feed is being updated so we can delete old records after reloading
            String lastUpdate = DateParser.currentTimestamp();
            // Preferences are keyed by the channel id as text; channel 42 is stored under "42".
            String key = String.valueOf(channelId);
            SharedPreferences prefs = getSharedPreferences("com.mivorio.dev711371.app839063.RssRefreshDates", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putString(key, lastUpdate);
                    // commit writes synchronously, so the timestamp is stored before the download
                    // begins.
                    edit.commit();
                }
            }
            
            if (!isFlickr) {
                boolean usePinterestService =
                        feedUrl != null &&
                        !feedUrl.equals("") &&
                        feedUrl.contains("www.pinterest.com");

                // The saver is started before any network work, and finish() is called after
                // either branch at the end of the method.
                feedSaver = new FeedSaver(getContentResolver(), channelId, returnVideoLinks, usePinterestService);
                feedSaver.start();
                

                // Set the default User-Agent string
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev711371.app839063)");

                // Create http client and get the data from the server
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams params = httpclient.getParams();
                try {
                    HttpGet get = new HttpGet(feedUrl);
                    // Socket read timeout in milliseconds: 10000 means a stalled response fails
                    // after ten seconds.
                    params.setParameter("http.socket.timeout", 10000);
                    params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev711371.app839063)");
                    HttpClientParams.setRedirecting(params, true);
                    HttpResponse response = httpclient.execute(get);
                    // Error statuses are turned into an IOException whose message, the status
                    // line, is what the IOException handler below shows as a toast.
                    if (response.getStatusLine().getStatusCode() >= 400) throw new IOException(response.getStatusLine().toString());
                    InputStream instream = response.getEntity().getContent();
                    
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    InputStream wrappedInstream;
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        wrappedInstream = new GZIPInputStream(instream);
                    } else {
                        wrappedInstream = instream;
                    }
                    
                    SkippingInputStream skipStream = null;
                    PushbackInputStream pbStream = null;
                    try {
                        // SkippingInputStream sits under the pushback stream so skip() keeps
                        // advancing even when the HTTP stream reports zero bytes skipped.
                        skipStream = new SkippingInputStream(wrappedInstream);
                        // Pushback capacity equals the peek buffer size, so every byte read by the
                        // peek can be pushed back.
                        pbStream = new PushbackInputStream(skipStream, 1024);
                        byte[] buf = new byte[1024];
                        // Peeks at most 1024 bytes to guess the format. A body starting "<?xml
                        // version=\"1.0\"?><rss version=\"2.0\">" sets only isRss.
                        int len = pbStream.read(buf);
                        String s = new String(buf);
                        
                        boolean isRdf = s.contains("<rdf:RDF");
                        boolean isAtom = s.contains("<feed");
                        boolean isRss = s.contains("<rss");
                        // Restores the peeked bytes so the parser starts at the first byte. On an
                        // empty body read returns -1 and nothing is unread.
                        if (len > 0) pbStream.unread(buf, 0, len);
                        // Format not recognised from the first bytes, so try both RSS and Atom
                        if (!isRdf && !isAtom && !isRss) {
                            isRss = true;
                            isAtom = true;
                        }
                        ElementHandler[] handlers;

                        final java.util.List<ElementHandler> handlerList = new ArrayList<>();

                        // Handler lists are appended in the order RDF, RSS, Atom; an unrecognised
                        // body gets both the RSS and the Atom handlers.
                        if (isRdf) {
                            handlerBuilder.addHandlers(handlerList, new FeedHandlerBuilder.RdfChannelHandler(), returnVideoLinks, true);
                            handlerBuilder.addHandlers(handlerList, new FeedHandlerBuilder.RdfItemHandler(), returnVideoLinks, true);
                        }
                        if (isRss) handlerBuilder.addHandlers(handlerList, new FeedHandlerBuilder.RssHandler(returnVideoLinks), returnVideoLinks, true);
                        if (isAtom) handlerBuilder.addHandlers(handlerList, new FeedHandlerBuilder.AtomHandler(), returnVideoLinks, true);
                        handlers = handlerList.toArray(new ElementHandler[handlerList.size()]);
                        // Published before parse() so onDestroy can stop this parser while it
                        // runs.
                        activeParser = new StreamParser<>(handlers);
                        activeParser.parse(pbStream, feedSaver);
                        fetched = activeParser != null;
                    } catch (ParseException ex) {
                        this.showToast(getString(R.string.error_parsing_xml));
                        ex.getMessage();
                    } catch (Exception ex) {
                        this.showToast(getString(R.string.error_parsing_xml));
                    } finally {
                        // The pushback stream is closed first, then the stream it wraps is closed
                        // directly as well.
                        if (pbStream != null) pbStream.close();
                        wrappedInstream.close();
                    }
                } catch (UnknownHostException ex) {
                    // UnknownHostException must come before IOException, its superclass, or this
                    // handler could never be reached.
                    this.showToast(getString(R.string.unable_to_resolve_host));
                } catch (IOException ex) {
                    this.showToast(ex.getMessage());
                } catch (IllegalArgumentException ex) {
                    this.showToast(ex.getMessage());
                } catch (IllegalStateException ex) {
                    // IllegalStateException here is reported as an invalid URL rather than with
                    // its own message.
                    this.showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
            } else {
                // The Flickr path always asks for media links and never uses the Pinterest
                // service, whatever the extras say.
                feedSaver = new FeedSaver(getContentResolver(), channelId, true, false);
                feedSaver.start();
                
                // Set the default User-Agent string
                System.setProperty("httpclient.useragent", "com.mivorio.dev711371.app839063");

                // Create http client and get the data from the server
                HttpClient httpclient = new DefaultHttpClient();
                HttpParams params = httpclient.getParams();
                try {
                    HttpGet get = new HttpGet(feedUrl);
                    params.setParameter("http.socket.timeout", 10000);
                    // Unlike the other branch, this request does not follow redirects and sets no
                    // User-Agent parameter on the client.
                    HttpClientParams.setRedirecting(params, false);
                    HttpResponse response = httpclient.execute(get);
                    if (response.getStatusLine().getStatusCode() >= 400) throw new IOException(response.getStatusLine().toString());
                    InputStream instream = response.getEntity().getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }
                    PushbackInputStream pbStream = null;
                    try {
                        // No format sniffing here, so the pushback stream is never read ahead and
                        // the parser sees the body as received.
                        pbStream = new PushbackInputStream(instream, 1024);
                        
                        ElementHandler[] handlers;
                        
                        final java.util.List<ElementHandler> handlerList = new ArrayList<>();
                        
                        // Only the RSS handler is registered, and the last argument is false where
                        // the other branch passes true.
                        handlerBuilder.addHandlers(handlerList, new FeedHandlerBuilder.RssHandler(true), true, false);
                        handlers = handlerList.toArray(new ElementHandler[handlerList.size()]);
                        activeParser = new StreamParser<>(handlers);
                        activeParser.parse(pbStream, feedSaver);
                        fetched = activeParser != null;
                    } catch (ParseException ex) {
                        this.showToast(getString(R.string.error_parsing_xml));
                    } catch (Exception ex) {
                        this.showToast(getString(R.string.error_parsing_xml));
                    } finally {
                        if (pbStream != null) pbStream.close();
                        instream.close();
                    }
                } catch (UnknownHostException ex) {
                    this.showToast(getString(R.string.unable_to_resolve_host));
                } catch (IOException ex) {
                    this.showToast(ex.getMessage());
                } catch (IllegalArgumentException ex) {
                    this.showToast(ex.getMessage());
                } catch (IllegalStateException ex) {
                    this.showToast(this.getString(R.string.invalid_url_unable_to_process_data));
                }
            }
            // Runs after both branches, whether the download succeeded or was caught as a failure.
            feedSaver.finish();
            
            activeCount--;
            
            // Check RSS refresh options here to determine if the items not found in this feed should be deleted;
            // a download that failed refreshed no item, so nothing is deleted then
            if (fetched && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                ContentResolver cr = getContentResolver();
                String[] whereArgs = new String[] { String.valueOf(channelId), lastUpdate };
                // Rows of this channel whose last_update is earlier than the timestamp taken
                // before the download match and are removed.
                cr.delete(RssContract.ItemContract.CONTENT_URI, "channel_id= ? AND last_update < ?", whereArgs);
            }
            
            // Only the intent that brings the counter back to zero broadcasts FEED_PROCESSED,
            // carrying its own URL.
            if (activeCount == 0) {
                Intent feedFinished = new Intent();
                feedFinished.setAction("com.mivorio.dev711371.app839063.intent.action.FEED_PROCESSED");
                feedFinished.addCategory(Intent.CATEGORY_DEFAULT);
                feedFinished.putExtra("URL", this.feedUrl);
                feedFinished.putExtra("STARTING", false);
                sendBroadcast(feedFinished);
            }
            
            if (activeParser != null) {
                activeParser = null;
            }
        }
    }
    
    /**
     * FilterInputStream whose skip() loops until the requested count is reached or the stream
     * ends.
     */
    static final class SkippingInputStream extends FilterInputStream {
        public SkippingInputStream(InputStream in) {
            super(in);
        }

        // When the wrapped stream skips nothing, read a single byte to move on or detect the end
        @Override
        public final long skip(long length) throws IOException {
            // Example: skip(10), with the inner skip returning 4 then 0, reads one byte to count
            // 5, then continues until 10 bytes are skipped or read() reports the end.
            long bytesSkipped = 0;
            while (bytesSkipped < length) {
                long skip = in.skip(length - bytesSkipped);
                if (skip == 0) {
                    if (read() < 0) { // EOF
                        break;
                    }
                    skip = 1;
                }
                bytesSkipped += skip;
            }
            return bytesSkipped;
        }
    }
}
