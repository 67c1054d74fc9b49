package com.mivorio.dev711371.app839063;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A screen whose content is a grid of a cursor's rows: the RecyclerView R.id.recycler of the
 * screen's layout, with pull to refresh when the layout has R.id.swipe_container.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    private RecyclerView.Adapter adapter;

    protected abstract boolean isRefreshEnabled();

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * The space around each item, in dp, for decoration type 1.
     */
    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    public abstract ItemBindingUtils getItemBindingUtils();

    /**
     * The grid's columns, unless getLayoutMatchNaturalSpanSize().
     */
    protected abstract int getLayoutColumns();

    /**
     * True: as many columns as items of their natural width (getLayoutMinSpanSize() dp, up to
     * getLayoutMaxSpanSize() dp when that is above 0) take.
     */
    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    /**
     * Not read: 0, the grid, is the only style.
     */
    protected abstract int getLayoutStyle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The column count is worked out only here, when the screen is created.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        if (getDecorationType() == 1) {
            // dp to pixels: 8 dp at density 2.0 gives 16 px. Every side gets it, so two neighbours
            // are 32 px apart.
            final int space = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_container);
        // A layout without R.id.swipe_container has no pull to refresh.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isRefreshEnabled());
        }
    }

    /**
     * Columns within getLayoutMinSpans() and the orientation's maximum.
     */
    private int getSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp: 1080 px at density 2.625 is about 411 dp.
        float width = metrics.widthPixels / metrics.density;
        int spans = getLayoutColumns();
        if (getLayoutMatchNaturalSpanSize()) {
            // 411 dp with a 150 dp minimum gives 2 columns.
            spans = (int) (width / getLayoutMinSpanSize());
            if (getLayoutMaxSpanSize() > 0) {
                // A 180 dp maximum needs ceil(411 / 180) = 3 columns. The larger count wins, so
                // items may end up narrower than the minimum.
                spans = Math.max(spans, (int) Math.ceil(width / getLayoutMaxSpanSize()));
            }
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int maxSpans = landscape ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        // When the bounds cross, getLayoutMinSpans() wins. GridLayoutManager takes no fewer than 1
        // column, so that minimum must be at least 1.
        return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
    }

    /**
     * Shows the rows of the cursor; the old cursor is not closed (its loader owns it).
     */
    void swapCursor(Cursor cursor) {
        ((RssItemAdapter) adapter).swapCursor(cursor);
    }

    public abstract void loadFeed(boolean forceRefresh);

    /**
     * Pull to refresh: fetches the list's content again, now when forced.
     */
    void refresh(boolean force) {
        loadFeed(force);
    }
}
