package com.mivorio.dev711371.app839063;

import android.database.Cursor;

/**
 * What the list adapters tell their screen; the cursor is on the item's row.
 */
public final class RecyclerListeners {

    public interface OnItemClickListener {
        /**
         * Position comes from getAdapterPosition at click time.
         */
        void onItemClick(Cursor cursor, int adapterPosition);
    }

    public interface OnItemShareListener {
        void onItemShare(Cursor cursor, int adapterPosition);
    }
}
