/*
 * Maps content URIs onto two SQLite tables, channels and items, and runs inserts, updates, deletes
 * and queries against them. The URI matcher's code picks the table: codes up to CHANNEL mean
 * channels. An even code addresses a single row, so the id in the last path segment is added to
 * the selection. Each write queues a change notification on the table's collection URI, and each
 * query cursor watches that same URI. An insert that clashes with a unique constraint is ignored
 * and then resolved to the id of the row already stored.
 */
package com.mivorio.dev711371.app839063;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The RSS channels and items (RssContract) in an SQLite database. Inserting a channel or an item
 * that is already there (same link; for an item, in the same channel, and an item without a link
 * by its title) gives back its row: a channel's row stays as it is, an item's row takes the new
 * values.
 */
public class RssProvider extends SQLiteContentProvider {

    /**
     * The order of these codes matters: codes up to CHANNEL select the channels table, and even
     * codes (CHANNEL, ITEM) address a single row by id. Renumbering them changes what table(),
     * where(), whereArgs() and getType() return.
     */
    private static final int CHANNELS = 1, CHANNEL = 2, ITEMS = 3, ITEM = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(RssContract.AUTHORITY, "channels", CHANNELS);
        MATCHER.addURI(RssContract.AUTHORITY, "channels/#", CHANNEL);
        MATCHER.addURI(RssContract.AUTHORITY, "items", ITEMS);
        MATCHER.addURI(RssContract.AUTHORITY, "items/#", ITEM);
    }

    /**
     * Creates schema version 1 of rss.db. The unique constraints below are the conflicts that
     * insertRecord resolves.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "rss.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The channel link is NOT NULL UNIQUE, so inserting a channel whose link is already
            // stored is ignored by insertRecord and resolved by looking that link up.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " link TEXT NOT NULL UNIQUE, last_update TEXT)");
            // The item link defaults to '', so an item inserted without a link falls under the
            // items_by_title index rather than items_by_link.
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channel_id INTEGER NOT NULL REFERENCES channels(_id), title TEXT, summary TEXT,"
                    + " description TEXT, content TEXT, link TEXT NOT NULL DEFAULT '', media_link TEXT,"
                    + " pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
            // These two partial indexes split the items by whether they have a link. In channel 3,
            // two items with link "a" clash; items with links "a" and "b" but the same title do
            // not. Two link-less items clash only when their titles are equal, and SQLite treats
            // NULL titles as distinct.
            db.execSQL("CREATE UNIQUE INDEX items_by_link ON items (channel_id, link) WHERE link != ''");
            db.execSQL("CREATE UNIQUE INDEX items_by_title ON items (channel_id, title) WHERE link = ''");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Any URI outside the four patterns throws IllegalArgumentException, and every helper below
     * goes through this check first.
     */
    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * For example, .../items/7 matches ITEM (4), which is above CHANNEL, so the result is "items".
     */
    private static String table(Uri uri) {
        return match(uri) <= CHANNEL ? "channels" : "items";
    }

    /**
     * Returns the collection URI even for a single-row URI, so notifications and returned URIs
     * always name the whole table.
     */
    private static Uri contentUri(Uri uri) {
        return match(uri) <= CHANNEL ? RssContract.ChannelContract.CONTENT_URI : RssContract.ItemContract.CONTENT_URI;
    }

    // The address of one row narrows the selection to that row.
    private static String where(Uri uri, String where) {
        // For example, items/7 with the selection "channel_id=?" becomes "(channel_id=?) AND
        // (_id=?)"; with a null or empty selection it becomes just "_id=?".
        return match(uri) % 2 == 0 ? DatabaseUtils.concatenateWhere(where, "_id=?") : where;
    }

    /**
     * The id is appended after the caller's arguments, matching where(), which puts "_id=?" last.
     * The two methods must stay in step.
     */
    private static String[] whereArgs(Uri uri, String[] whereArgs) {
        return match(uri) % 2 == 0
                ? DatabaseUtils.appendSelectionArgs(whereArgs, new String[]{uri.getLastPathSegment()}) : whereArgs;
    }

    @Override
    public SQLiteOpenHelper createDbHelper(Context context) {
        return new DatabaseHelper(context);
    }

    @Override
    public Uri insertRecord(Uri uri, ContentValues values) {
        String table = table(uri);
        // With CONFLICT_IGNORE, a row rejected by a unique index is not written and -1 comes back.
        // The branch below then finds the stored row by the same key that index uses.
        long id = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            boolean channel = table.equals("channels");
            // An item with an empty link can only have clashed on items_by_title, so it is keyed
            // by channel and title.
            boolean byTitle = !channel && values.getAsString("link").isEmpty();
            // Each key mirrors the constraint the row hit: the link for a channel, channel_id plus
            // title for a link-less item, and channel_id plus link otherwise.
            String key = channel ? "link=?" : byTitle ? "channel_id=? AND link='' AND title=?" : "channel_id=? AND link=?";
            String[] keyArgs = channel ? new String[]{values.getAsString("link")}
                    : new String[]{values.getAsString("channel_id"), values.getAsString(byTitle ? "title" : "link")};
            // Only an item row is overwritten with the new values; a channel row keeps its stored
            // title and last_update.
            if (!channel) {
                database.update(table, values, key, keyArgs);
            }
            // The stored row's _id becomes the id in the returned URI, so a caller gets the same
            // URI whether the row was new or already there.
            Cursor cursor = database.query(table, new String[]{"_id"}, key, keyArgs, null, null, null);
            try {
                cursor.moveToFirst();
                id = cursor.getLong(0);
            } finally {
                cursor.close();
            }
        }
        // The notification is queued even when an existing row was returned, since an item's
        // values may have changed.
        addPendingNotification(contentUri(uri));
        return ContentUris.withAppendedId(contentUri(uri), id);
    }

    @Override
    public int updateRecord(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = database.update(table(uri), values, where(uri, where), whereArgs(uri, whereArgs));
        addPendingNotification(contentUri(uri));
        return count;
    }

    @Override
    public int deleteRecord(Uri uri, String where, String[] whereArgs) {
        int count = database.delete(table(uri), where(uri, where), whereArgs(uri, whereArgs));
        addPendingNotification(contentUri(uri));
        return count;
    }

    /**
     * Items come newest first: FeedSaver stores a feed's items from its last to its first, so
     * the newer an item, the higher its _id.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A caller's own sort order replaces the newest-first default; channels get no default
        // order.
        if (sortOrder == null && table(uri).equals("items")) {
            sortOrder = "_id DESC";
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Since this is the collection URI, a write to any row of the table, or a single-row
        // write, makes this cursor refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri(uri));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Odd codes are collections. For example, channels gives "vnd.android.cursor.dir/vnd." +
        // AUTHORITY + ".channels", and items/7 gives "vnd.android.cursor.item/vnd." + AUTHORITY +
        // ".items".
        return (match(uri) % 2 == 1 ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
                + RssContract.AUTHORITY + "." + table(uri);
    }
}
