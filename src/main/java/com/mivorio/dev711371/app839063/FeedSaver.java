package com.mivorio.dev711371.app839063;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores what the feed handlers (FeedHandlerBuilder) read, for one channel: the channel's title
 * and its items, each once per channel by its link (or, without one, by its title), stamped with
 * DateParser.currentTimestamp(). The items are kept until finish(), which stores them from the
 * feed's last to its first, so the newest gets the highest _id (RssProvider lists items by _id,
 * newest first).
 */
public class FeedSaver {

    /**
     * Group 1 is the src of the first img tag, quoted either way: <img class="a" src='p.jpg'>
     * gives p.jpg.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)");

    private final ContentResolver contentResolver;
    private final long channelId;
    private final boolean usePinterestService;
    private final List<ContentValues> items = new ArrayList<>();
    private ContentValues item;
    private String channelTitle;

    /**
     * returnVideoLinks is decided by the handlers, which keep video links only when told to.
     * usePinterestService: the feed's pictures are only in the items' HTML (as in Pinterest feeds),
     * so an item without a picture of its own takes the first image of its description.
     */
    FeedSaver(ContentResolver contentResolver, long channelId, boolean returnVideoLinks, boolean usePinterestService) {
        this.contentResolver = contentResolver;
        this.channelId = channelId;
        this.usePinterestService = usePinterestService;
    }

    void start() {
        // A reused saver starts each channel with no items, title or open item left from the last
        // one.
        items.clear();
        item = null;
        channelTitle = null;
    }

    void setChannelTitle(String title) {
        channelTitle = title;
    }

    void startItem() {
        item = new ContentValues();
    }

    /**
     * Outside an item, and for empty values, this does nothing; an item's first value of a column
     * is kept.
     */
    void setItemValue(String column, String value) {
        // A repeated element, such as a second link, cannot replace the value the item already
        // has.
        if (item != null && value != null && !value.isEmpty() && !item.containsKey(column)) {
            item.put(column, value);
        }
    }

    void endItem() {
        if (item != null) {
            items.add(item);
            item = null;
        }
    }

    /**
     * Stores what was read, also after a failed or stopped parse.
     */
    void finish() {
        if (channelTitle != null && !channelTitle.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("title", channelTitle);
            contentResolver.update(RssContract.ChannelContract.CONTENT_URI, values, "_id=?",
                    new String[]{String.valueOf(channelId)});
        }
        // Every row stored by one finish() shares this one timestamp.
        String timestamp = DateParser.currentTimestamp();
        ContentValues[] rows = new ContentValues[items.size()];
        for (int i = 0; i < rows.length; i++) {
            // Reversed: with three items read, rows[0] is the feed's third and rows[2] its first.
            ContentValues row = items.get(rows.length - 1 - i);
            row.put("channel_id", channelId);
            row.put("last_update", timestamp);
            // An item read without a link is stored with an empty one.
            if (!row.containsKey("link")) {
                row.put("link", "");
            }
            // A missing description becomes the text "null", which holds no img tag, so nothing
            // matches.
            Matcher image = IMAGE.matcher(String.valueOf(row.getAsString("description")));
            if (usePinterestService && !row.containsKey("thumb") && image.find()) {
                row.put("thumb", image.group(1));
            }
            rows[i] = row;
        }
        // With no items read, nothing is inserted.
        if (rows.length > 0) {
            contentResolver.bulkInsert(RssContract.ItemContract.CONTENT_URI, rows);
        }
        // A second finish() without a new parse inserts nothing again.
        items.clear();
    }
}
