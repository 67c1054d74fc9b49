package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages over the rows of a cursor, one fragment per row, made by createFragment with the cursor on
 * that row.
 */
public abstract class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    public ContentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // Needs a cursor holding that row; getCount is 0 without one, so the pager asks for no
        // pages.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Every page is made again from a new cursor.
     */
    @Override
    public int getItemPosition(Object object) {
        // All pages are rebuilt on a change, since rows of the new cursor may sit at other
        // positions.
        return POSITION_NONE;
    }

    /**
     * Returns the old cursor, not closed: its loader owns it.
     */
    Cursor swapCursor(Cursor cursor) {
        Cursor old = this.cursor;
        this.cursor = cursor;
        // Notifies after the swap so that getCount reads the new cursor.
        notifyDataSetChanged();
        return old;
    }

    Cursor getCursor() {
        return cursor;
    }
}
