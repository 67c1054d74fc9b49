package com.mivorio.dev711371.app839063;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Puts a row of a list's cursor into its item view.
 */
public abstract class ItemBindingUtils {

    public abstract void bind(View itemView, Cursor cursor);

    protected static String getString(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the cursor has no such column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Shows the text of an HTML fragment, without its pictures; the view is hidden when there is
     * no text.
     */
    protected static void setText(TextView view, String html) {
        String text = html == null ? "" : Html.fromHtml(html).toString().replace('\uFFFC', ' ').trim();
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the picture at the URL, loaded in the background; the view is hidden when there is
     * no URL.
     */
    protected static void setImage(final ImageView view, final String url) {
        // A recycled view shows no picture of its previous item while the new one loads.
        view.setImageDrawable(null);
        // The tag records which URL the view now waits for; onPostExecute checks it.
        view.setTag(url);
        view.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url == null) {
            return;
        }
        // The thread pool lets several pictures load at once instead of one after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    // Null for data BitmapFactory cannot decode, which leaves the view empty.
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // A failed load also leaves the view empty.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The view may show another item by now.
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
