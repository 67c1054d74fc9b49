/*
 * Shows a shared Playlist as a RecyclerView list with one row per track and one extra footer row
 * holding the player controls. Track rows use the two-line system layout: the first line is the
 * title, or the address when the title is empty. The second line comes from the playlist's player
 * state or from the CacheManager. Clicks and context menus on track rows go to the
 * ItemClickListener by adapter position. Clicks on the footer's buttons go to the
 * FooterClickListener. Both setters replace their object and redraw every row, and with no
 * playlist only the footer is shown.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist's tracks, each with its state (what the player does with it, or what the
 * audio cache holds of it), and after them a footer with the player's controls.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);

        /**
         * Fills the context menu of the track at the position.
         */
        void onCreateContextMenu(ContextMenu menu, int position);
    }

    public interface FooterClickListener {
        void onClick(View view);
    }

    private static final int TYPE_TRACK = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Every id here must exist in the audio_controls layout, because footer setup calls
     * setOnClickListener on each lookup without a null check.
     */
    private static final int[] FOOTER_BUTTONS = {R.id.prev, R.id.play, R.id.pause, R.id.stop, R.id.next,
            R.id.indicator_shuffle, R.id.indicator_repeat};

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final FooterClickListener footerClickListener;
    private Playlist playlist;
    private CacheManager cacheManager;

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           FooterClickListener footerClickListener, Playlist playlist, CacheManager cacheManager) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.footerClickListener = footerClickListener;
        this.playlist = playlist;
        this.cacheManager = cacheManager;
    }

    /**
     * The AudioItem at the position, or null.
     */
    public AudioItem getItem(int position) {
        // Also null for the footer position, since Playlist.getItem rejects any index at or past
        // the track count.
        return playlist != null ? playlist.getItem(position) : null;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The whole list is redrawn because both the track count and every row's text may change.
        notifyDataSetChanged();
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
        // Cache status feeds the second line of every track row, so all rows are redrawn.
        notifyDataSetChanged();
    }

    private int trackCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public int getItemCount() {
        // One row more than the tracks, for the footer, so the controls show even with no
        // playlist; with 3 tracks the count is 4 and position 3 is the footer.
        return trackCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < trackCount() ? TYPE_TRACK : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            View footer = inflater.inflate(R.layout.audio_controls, parent, false);
            // The same listener gets every button, so it must tell them apart by the clicked
            // view's id.
            for (int id : FOOTER_BUTTONS) {
                footer.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        footerClickListener.onClick(view);
                    }
                });
            }
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // footer needs no binding, so no fields are kept.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                inflater.inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the holder is built,
                // because a holder is reused for other positions; during a layout change it can be
                // RecyclerView.NO_POSITION and is passed on as it is.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                itemClickListener.onCreateContextMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_TRACK) {
            return;
        }
        // Not null here, because the view-type check above guarantees a position below the track
        // count.
        AudioItem item = playlist.getItem(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(
                item.title != null && item.title.length() > 0 ? item.title : item.uri);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(describeState(position, item));
        // Marks the current track, so a row background that reacts to the activated state can
        // highlight it.
        holder.itemView.setActivated(playlist.isCurrent(position));
    }

    /**
     * The player's state for the current track while it plays; otherwise what the cache holds
     * of the track, or its description.
     */
    private String describeState(int position, AudioItem item) {
        // A current track that is Stopped falls through to its cache status like any other row.
        if (playlist.isCurrent(position) && playlist.state != AudioService.PlayerState.Stopped) {
            if (playlist.state == AudioService.PlayerState.Preparing) {
                return context.getString(R.string.buffering);
            }
            // Every non-stopped state other than Preparing and Playing gets the PAUSED label.
            return (playlist.state == AudioService.PlayerState.Playing
                    ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.PAUSED).getLabel(context);
        }
        // Without a cache manager every track counts as NONE, so only its description shows.
        CacheItem.CacheStatus status = cacheManager != null ? cacheManager.getStatus(item.uri)
                : CacheItem.CacheStatus.NONE;
        if (status != CacheItem.CacheStatus.NONE) {
            return status.getLabel(context);
        }
        // A missing description gives an empty line rather than the text "null".
        return item.description != null ? item.description : "";
    }
}
