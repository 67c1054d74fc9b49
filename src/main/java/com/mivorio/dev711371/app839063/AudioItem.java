/*
 * Describes one track: its text fields, duration and type. Predicates classify its address by
 * prefix. equals compares every field, and the Parcelable methods write and read the fields in one
 * fixed order so an item can travel in intents and bundles. Builder sets only the address, title,
 * description and type.
 */
package com.mivorio.dev711371.app839063;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its address (uri) names it: an http(s) address, a file, an
 * android.resource address, or for ASSET tracks a file under the playlist's audio folder in the
 * app's assets.
 */
public class AudioItem implements Parcelable {

    public enum Type {
        /** A recorded episode: streamed or downloaded. */
        FILE,
        /** A live stream: only streamed. */
        STREAM,
        /**
         * An asset is marked by type alone; isAsset does not look at the address.
         */
        ASSET,
        /**
         * isResource also accepts any android.resource: address, whatever the type says.
         */
        RESOURCE;

        public boolean isStream() {
            return this == STREAM;
        }
    }

    /**
     * One shared, mutable instance: changing a field on it changes it for every caller of empty().
     */
    private static final AudioItem EMPTY = new AudioItem();

    public String title = "";
    public String description = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String uri = "";
    public String pubDate = "";
    public String owner = "";
    /** In seconds; 0 when unknown. */
    public int duration;
    public Type type = Type.FILE;

    /**
     * The item that stands for no track.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Whether the two name the same track (the same address); null only matches null.
     */
    static boolean areSame(AudioItem a, AudioItem b) {
        // Compares addresses only. Two items with the same uri but different titles count as the
        // same track, and so does the same reference, even when both are null.
        return a == b || (a != null && b != null && StringUtils.equalsNullSafe(a.uri, b.uri));
    }

    public boolean isRemote() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isLocalFile() {
        // A plain absolute path such as "/sdcard/a.mp3" counts as local, just like a file:
        // address.
        return uri != null && (uri.startsWith("file:") || uri.startsWith("/"));
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    public boolean isResource() {
        return type == Type.RESOURCE || (uri != null && uri.startsWith("android.resource:"));
    }

    /**
     * A track without an address cannot be played.
     */
    public boolean isDisabled() {
        return uri == null || uri.length() == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Every field takes part, unlike areSame. Two copies of one track whose titles differ are
        // therefore not equal.
        return StringUtils.equalsNullSafe(uri, other.uri) && StringUtils.equalsNullSafe(title, other.title)
                && StringUtils.equalsNullSafe(description, other.description)
                && StringUtils.equalsNullSafe(artist, other.artist) && StringUtils.equalsNullSafe(album, other.album)
                && StringUtils.equalsNullSafe(year, other.year) && StringUtils.equalsNullSafe(pubDate, other.pubDate)
                && StringUtils.equalsNullSafe(owner, other.owner) && duration == other.duration && type == other.type;
    }

    @Override
    public int hashCode() {
        // Hashes the address alone. This stays consistent with equals because equal items always
        // share a uri, though items that differ only in other fields share a hash.
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads the fields in this same order. A new field has to be added at the
        // same place in both methods.
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(uri);
        out.writeString(pubDate);
        out.writeString(owner);
        out.writeInt(duration);
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem();
            item.title = in.readString();
            item.description = in.readString();
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.uri = in.readString();
            item.pubDate = in.readString();
            item.owner = in.readString();
            item.duration = in.readInt();
            // The type travels as its constant name. A name unknown on the reading side makes
            // valueOf throw IllegalArgumentException.
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Fields left unset here stay null in the built item rather than taking AudioItem's ""
     * defaults. Artist, album, year, date, owner and duration keep AudioItem's defaults.
     */
    public static class Builder {
        public String uri;
        public String title;
        public String description;
        public Type type = Type.FILE;

        public AudioItem build() {
            AudioItem item = new AudioItem();
            item.uri = uri;
            item.title = title;
            item.description = description;
            item.type = type;
            return item;
        }
    }

    /**
     * What a track's own tags tell of it.
     */
    public static class TrackInfo {
        public String title;
        public String album;
        public String artist;
        public String year;
    }
}
