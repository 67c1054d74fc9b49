package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tracks of one cache file, keyed by their address. It holds at most its capacity of tracks:
 * the one used longest ago is dropped first, and its downloaded file deleted. The services reach
 * it from several threads, so every access is synchronized.
 */
public class AudioCacheMap {

    public interface DeleteCallback {
        void onFileDeleted(String key, String path, boolean deleted);
    }

    /**
     * With capacity 0 each put is evicted at once, so this map always stays empty.
     */
    static final AudioCacheMap emptyMap = new AudioCacheMap(0, null);
    private static final int FILE_VERSION = 1;

    public volatile CacheManager.StatusListener statusListener;
    public volatile DeleteCallback deleteCallback;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // Access order: every get or put moves the entry to the end, so the eldest entry is the
        // one used longest ago.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Called after each single put, so evicting one entry at most keeps the size at
                // capacity.
                if (size() <= capacity) {
                    return false;
                }
                dropFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void dropFile(String key, CacheItem item) {
        // Only a kept file with a path is deleted; other entries go without touching the disk.
        if (item.keepFlag && item.filePath.length() > 0) {
            File file = new File(getDirectory(), item.filePath);
            // A file that is already gone counts as deleted.
            boolean deleted = file.delete() || !file.exists();
            // Read once, since the volatile field may change between the check and the call.
            DeleteCallback callback = deleteCallback;
            if (callback != null) {
                callback.onFileDeleted(key, file.getPath(), deleted);
            }
        }
    }

    /**
     * The caller holds the lock. A new item may evict the track used longest ago.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * The lookup counts as use and moves the track away from eviction; contains does not.
     */
    public synchronized CacheItem.CacheStatus getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : CacheItem.CacheStatus.NONE;
    }

    /**
     * The status listener hears of every change of a track's status.
     */
    public void setStatus(String key, CacheItem.CacheStatus status) {
        // The listener runs outside the lock, so it never holds the map while it works.
        boolean changed;
        synchronized (this) {
            CacheItem item = obtain(key);
            // Setting the same status again does not notify.
            changed = item.status != status;
            item.status = status;
        }
        CacheManager.StatusListener listener = statusListener;
        if (changed && listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /**
     * The keep flag marks a track whose downloaded file is kept in the cache folder.
     */
    public synchronized void setFlag(String key, boolean flag) {
        obtain(key).keepFlag = flag;
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.keepFlag;
    }

    /**
     * The folder the downloaded tracks go to: the app's podcast folder on external storage, or in
     * its own files when there is none.
     */
    public String getDirectory() {
        Context context = MivorioApplication.getAppContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        // getExternalFilesDir gives null when external storage is not available.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PODCASTS);
        }
        return dir.getPath();
    }

    /**
     * The full path of the track's file, or "" when it has none.
     */
    public String getFilePath(String key) {
        String partialPath = getPartialPath(key);
        return partialPath.length() > 0 ? new File(getDirectory(), partialPath).getPath() : "";
    }

    /**
     * The track's file relative to the cache folder, or "" when it has none.
     */
    public synchronized String getPartialPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.filePath : "";
    }

    public synchronized void setFilePath(String key, String partialPath) {
        obtain(key).filePath = partialPath;
    }

    /**
     * A file name for the track under the cache folder: the last part of its address, led by the
     * address's hash so that equal names from different places do not meet.
     */
    public String makeFilePath(String key) {
        // For example, ".../ep%201.mp3?x=1" loses its query, "%" becomes "_", giving
        // "<hash>_ep_201.mp3"; an address ending in "/" gives "<hash>_track".
        String name = key;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // A negative hash comes out as eight hex digits, which is still a valid name.
        return Integer.toHexString(key.hashCode()) + "_" + (name.length() > 0 ? name : "track");
    }

    public synchronized int getProgress(String key) {
        CacheItem item = items.get(key);
        // -1 for a track the map does not hold.
        return item != null ? item.progress : -1;
    }

    public synchronized void setProgress(String key, int progress) {
        obtain(key).progress = progress;
    }

    /**
     * Two separate locks: another thread can see the new progress with the old status.
     */
    public void setProgressWithStatus(String key, int progress, CacheItem.CacheStatus status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    /**
     * A copy of the track's item, or an empty item for a track the map does not hold.
     */
    public synchronized CacheItem getItem(String key) {
        // A copy, so a caller's changes never reach the map outside its lock.
        CacheItem item = items.get(key);
        return item != null ? copy(item) : CacheItem.empty();
    }

    private static CacheItem copy(CacheItem item) {
        CacheItem copy = new CacheItem();
        copy.keepFlag = item.keepFlag;
        copy.status = item.status;
        copy.filePath = item.filePath;
        copy.progress = item.progress;
        return copy;
    }

    /**
     * Takes in every track of the other map; where both hold a track, the other map's item wins,
     * but an item of the other map without a file keeps this map's file and keep flag.
     */
    public void mergeFrom(AudioCacheMap other) {
        // Merging a map into itself would change nothing.
        if (other == this) {
            return;
        }
        Map<String, CacheItem> copies = new LinkedHashMap<>();
        // The other map is copied under its own lock, and this map is changed under its lock; the
        // two are never held at once, so two maps merging into each other cannot deadlock.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                copies.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copies.entrySet()) {
                CacheItem item = items.get(entry.getKey());
                if (item != null && entry.getValue().filePath.isEmpty()) {
                    entry.getValue().filePath = item.filePath;
                    entry.getValue().keepFlag = item.keepFlag;
                }
            }
            // Merged tracks count as just used; beyond capacity, this map's oldest tracks are
            // evicted and their kept files deleted.
            items.putAll(copies);
        }
    }

    /**
     * Writes the tracks, the one used longest ago first, as a cache file holds them.
     */
    public synchronized void write(DataOutputStream out) throws IOException {
        // Layout: version, count, then per track its key, path, status name, keep flag and
        // progress.
        out.writeInt(FILE_VERSION);
        out.writeInt(items.size());
        // Iterating is not access, so the order is kept, and read restores it.
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // writeUTF throws for a string over 65535 encoded bytes, failing the whole write.
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            // Stored by name: reordering CacheStatus keeps old files readable, while renaming a
            // constant makes them fail to read.
            out.writeUTF(item.status.name());
            out.writeBoolean(item.keepFlag);
            out.writeInt(item.progress);
        }
        out.flush();
    }

    /**
     * Reads the tracks of a cache file that write made into this map.
     */
    public synchronized void read(DataInputStream in) throws IOException {
        int version = in.readInt();
        // Any other version fails the whole read.
        if (version != FILE_VERSION) {
            throw new IOException("Unknown audio cache file version " + version);
        }
        // A count of zero or less reads no tracks.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String key = in.readUTF();
            item.filePath = in.readUTF();
            try {
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            item.keepFlag = in.readBoolean();
            item.progress = in.readInt();
            // Read tracks join those already held; beyond capacity the oldest are evicted.
            items.put(key, item);
        }
    }
}
