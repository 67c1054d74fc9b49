package com.mivorio.dev711371.app839063;

import android.net.Uri;

/**
 * Addresses of the RSS channels and items that RssProvider keeps.
 */
public final class RssContract {

    /**
     * This must equal the authority RssProvider is registered under in the manifest.
     */
    static final String AUTHORITY = "com.mivorio.dev711371.app839063.rss";

    /**
     * Rows: _id, title, link (unique), last_update (DateParser.now(), or "" while a fetch is due).
     */
    public static final class ChannelContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    /**
     * Rows: _id, channel_id, title, summary, description, content, link (unique in its channel),
     * media_link, pubdate, _data, thumb, last_update (DateParser.currentTimestamp()).
     */
    public static final class ItemContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
    }
}
