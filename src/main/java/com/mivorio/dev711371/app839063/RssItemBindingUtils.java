package com.mivorio.dev711371.app839063;

import android.database.Cursor;
import android.view.View;

import java.util.Date;

/**
 * Binds an RSS item (layout rss_item): its picture, title, age and summary, or its description
 * when it has no summary.
 */
public class RssItemBindingUtils extends ItemBindingUtils {

    @Override
    public void bind(View itemView, Cursor cursor) {
        setImage(itemView.findViewById(R.id.thumb), getString(cursor, "thumb"));
        setText(itemView.findViewById(R.id.title), getString(cursor, "title"));
        String pubDate = getString(cursor, "pubdate");
        // Without a pubdate the date view gets null and no age is worked out.
        Date date = pubDate == null ? null : DateParser.parse(pubDate);
        setText(itemView.findViewById(R.id.date), date == null ? null : DateParser.getTimeAgo(date, new Date()));
        // Only a null summary falls back to the description; an empty summary is shown as it is.
        String summary = getString(cursor, "summary");
        setText(itemView.findViewById(R.id.summary), summary != null ? summary : getString(cursor, "description"));
    }
}
