/*
 * Builds handlers that turn parsed XML element paths into calls on a FeedSaver. startElement opens
 * an item and reads link, enclosure and media attributes; endElement closes the item or stores the
 * channel title or a text column. Each format subclass only fixes the channel and item paths, and
 * addHandlers sets the two flags and appends the handler to the list. Child names are taken
 * relative to the item path, so rss/channel/item/title becomes title and is looked up in the
 * column table.
 */
package com.mivorio.dev711371.app839063;

import com.xmlparser.core.handlers.ElementHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The element handlers that read RSS 2.0, RSS 1.0 (RDF) and Atom feeds into a FeedSaver.
 */
public class FeedHandlerBuilder {

    /**
     * An item's child elements, as written in the feeds, and the columns they fill.
     */
    private static final Map<String, String> COLUMNS = new HashMap<>();

    static {
        // Read as pairs of element name and column, and several elements share a column. For
        // example, pubDate, dc:date, published and updated all fill pubdate, and content:encoded
        // and content both fill content.
        String[] pairs = {"title", "title", "link", "link", "description", "description", "summary", "summary",
                "itunes:summary", "summary", "content:encoded", "content", "content", "content",
                "pubDate", "pubdate", "dc:date", "pubdate", "published", "pubdate", "updated", "pubdate"};
        for (int i = 0; i < pairs.length; i += 2) {
            COLUMNS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Adds the handler of one feed format. returnVideoLinks: video enclosures become the items'
     * media_link; readChannel: the channel's title is taken from the feed.
     */
    void addHandlers(List<ElementHandler> handlers, FormatHandler handler, boolean returnVideoLinks, boolean readChannel) {
        // Overwrites any flags a constructor set, such as RssHandler's returnVideoLinks.
        handler.returnVideoLinks = returnVideoLinks;
        handler.readChannel = readChannel;
        handlers.add(handler);
    }

    /**
     * Reads the title of the channel element at channelPath and the items at itemPath (either
     * may be null).
     */
    abstract static class FormatHandler implements ElementHandler<FeedSaver> {
        private final String channelPath;
        private final String itemPath;
        boolean returnVideoLinks;
        boolean readChannel;

        FormatHandler(String channelPath, String itemPath) {
            this.channelPath = channelPath;
            this.itemPath = itemPath;
        }

        /**
         * With item path rss/channel/item, rss/channel/item/media:group/media:content gives
         * media:group/media:content. The item element itself and paths outside it give null.
         */
        private String childName(String path) {
            return itemPath != null && path.startsWith(itemPath + "/") ? path.substring(itemPath.length() + 1) : null;
        }

        @Override
        public void startElement(String path, Map<String, String> attributes, FeedSaver saver) {
            String name = childName(path);
            if (path.equals(itemPath)) {
                saver.startItem();
            } else if (name != null) {
                // Only the last segment is passed, so a media:content inside media:group is read
                // like a direct child.
                readLinks(name.substring(name.lastIndexOf('/') + 1), attributes, saver);
            }
        }

        @Override
        public void endElement(String path, String text, FeedSaver saver) {
            String name = childName(path);
            if (path.equals(itemPath)) {
                saver.endItem();
            } else if (readChannel && channelPath != null && path.equals(channelPath + "/title")) {
                saver.setChannelTitle(text);
            } else if (name != null && COLUMNS.containsKey(name)) {
                saver.setItemValue(COLUMNS.get(name), text);
            }
        }

        /**
         * Links in attributes: Atom's link elements, enclosures and Media RSS pictures and videos.
         */
        private void readLinks(String name, Map<String, String> attributes, FeedSaver saver) {
            String url = attributes.get("url");
            // String.valueOf turns a missing attribute into the text "null", so the prefix tests
            // below need no null check and simply fail.
            String type = String.valueOf(attributes.get("type"));
            String medium = String.valueOf(attributes.get("medium"));
            if (name.equals("link")) {
                String rel = attributes.get("rel");
                // A link with no rel, or rel alternate, is the item's page. rel enclosure goes on
                // to be sorted by type, and any other rel leaves url null.
                if (rel == null || rel.equals("alternate")) {
                    saver.setItemValue("link", attributes.get("href"));
                    return;
                }
                url = rel.equals("enclosure") ? attributes.get("href") : null;
            } else if (name.equals("media:thumbnail")) {
                // media:thumbnail sets thumb from its url attribute with no type check.
                saver.setItemValue("thumb", url);
                return;
            } else if (!name.equals("enclosure") && !name.equals("media:content")) {
                return;
            }
            // Images always go to thumb, videos only when returnVideoLinks is set, and other types
            // such as audio are dropped. Example: an enclosure of type video/mp4 with the flag set
            // fills media_link.
            if (type.startsWith("image/") || medium.equals("image")) {
                saver.setItemValue("thumb", url);
            } else if (returnVideoLinks && (type.startsWith("video/") || medium.equals("video"))) {
                saver.setItemValue("media_link", url);
            }
        }
    }

    public static final class RssHandler extends FormatHandler {
        public RssHandler(boolean returnVideoLinks) {
            // Sets returnVideoLinks here as well as through addHandlers.
            super("rss/channel", "rss/channel/item");
            this.returnVideoLinks = returnVideoLinks;
        }
    }

    public static final class RdfChannelHandler extends FormatHandler {
        public RdfChannelHandler() {
            // Channel only: with no item path, childName is always null and no item is opened.
            super("rdf:RDF/channel", null);
        }
    }

    public static final class RdfItemHandler extends FormatHandler {
        public RdfItemHandler() {
            // Items only: RSS 1.0 items sit directly under rdf:RDF, and with no channel path no
            // title is read.
            super(null, "rdf:RDF/item");
        }
    }

    public static final class AtomHandler extends FormatHandler {
        public AtomHandler() {
            // Atom entries sit directly under feed, and feed/title is read as the channel title.
            super("feed", "feed/entry");
        }
    }
}
