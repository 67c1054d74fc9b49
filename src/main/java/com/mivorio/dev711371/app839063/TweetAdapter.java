package com.mivorio.dev711371.app839063;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The tweets of the Twitter screen, newest first: each row shows the author and the text, and
 * its context menu offers follow_user and share, with the row's position as the group id.
 */
class TweetAdapter extends RecyclerView.Adapter<TweetAdapter.ViewHolder> {

    /**
     * The adapter keeps the list it was given, not a copy. Changes to that list need a notify call
     * before they show.
     */
    final List<Tweet> items;
    private final Context context;

    TweetAdapter(Context context, List<Tweet> items) {
        this.context = context;
        this.items = items;
    }

    Tweet getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 supplies text1 for the author and text2 for the text.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Tweet tweet = items.get(position);
        // A null or incomplete tweet gives a blank row rather than failing.
        final boolean valid = tweet != null && tweet.isValid();
        holder.author.setText(valid ? tweet.getUserName() + " @" + tweet.getScreenName() : "");
        holder.text.setText(valid ? tweet.getText() : "");
    }

    /**
     * Opens the profile of the author of the tweet at the position; the third argument, 1 from
     * the context menu, does not change what opens.
     */
    void followUser(Context context, int position, int source) {
        final Tweet tweet = getItem(position);
        // Tweets without an id, a text or a screen name open nothing.
        if (tweet != null && tweet.isValid()) {
            try {
                IntentUtils.openInBrowser(context, "https://twitter.com/" + tweet.getScreenName());
            } catch (ActivityNotFoundException e) {
                // No app to open it.
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        final TextView author;
        final TextView text;

        ViewHolder(View view) {
            super(view);
            author = view.findViewById(android.R.id.text1);
            text = view.findViewById(android.R.id.text2);
            // Each row builds its own context menu.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The group id carries the row's position, which the menu's handler uses to find the
            // tweet.
            menu.add(getAdapterPosition(), R.id.follow_user, 0, R.string.twitter_follow_user);
            // The orders 0 and 1 keep "follow" above "share".
            menu.add(getAdapterPosition(), R.id.share, 1, R.string.twitter_share);
        }
    }
}
