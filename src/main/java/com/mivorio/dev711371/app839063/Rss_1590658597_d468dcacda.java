/*
 * Sets up the shared RSS list screen for one fixed feed by answering RSSActivityBase's hooks. The
 * overrides supply the feed URL and title from string resources, turn media support off, open
 * items in RSSClassicContentActivity and fix the grid spans and decoration. onCreate wires the
 * swipe-to-refresh gesture to refresh(true), and the fetch start and stop callbacks keep its
 * spinner in step with the base class's loading.
 */
package com.mivorio.dev711371.app839063;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss_1590658597_d468dcacda extends RSSActivityBase {

    /**
     * Static, so every instance of this screen shares one binding helper.
     */
    private static RssItemBindingUtils itemBindingUtils;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same flag is reported to the base class and passed to the adapter, so both agree on
     * whether refresh is offered.
     */
    private boolean refreshEnabled = true;
    
    /**
     * Items open in the in-app detail screen unless this field is changed.
     */
    int linkAction = LinkAction.DETAIL_IN_APP;

    @Override
    protected final int getLinkAction() { return linkAction; }
    @Override
    protected final String getFeedUrl() { return getString(R.string.Rss_1590658597_d468dcacda_rss_feed_url); }
    @Override
    protected final boolean isRefreshEnabled() { return refreshEnabled; }
    @Override
    protected final boolean isMediaSupported() { return false; }
    @Override
    protected RecyclerView.Adapter createAdapter() { return new RssItemAdapter(this, this, this, refreshEnabled, "16:9"); }
    @Override
    protected final String getActivityType() { return "RSS"; }
    @Override
    protected final String getActivityTitle() { return getString(R.string.Rss_1590658597_d468dcacda_activity_title); }
    /**
     * Null-guarded because the layout may lack swipe_container, in which case refreshLayout is
     * never set.
     */
    @Override
    protected final void onFetchStopped() { if (refreshLayout != null) refreshLayout.setRefreshing(false); }
    @Override
    protected final void onFetchStarted() { if (refreshLayout != null) refreshLayout.setRefreshing(true); }

    @Override
    protected float getDecorationSize() { return 4f; }
    @Override
    protected int getDecorationType() { return 1; }
    
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    // Use custom ItemBinding utils, created on first use
    @Override
    public ItemBindingUtils getItemBindingUtils() {
	    if (itemBindingUtils == null) {
	        itemBindingUtils = new RssItemBindingUtils();
	    }
	    return itemBindingUtils;
    }
    
    // Grid properties
    @Override
    protected int getLayoutColumns() { return 4; }
    @Override
    protected boolean getLayoutMatchNaturalSpanSize() { return true; }
    @Override
    protected float getLayoutMaxSpanSize() { return 0f; }
    @Override
    protected int getLayoutMaxSpansLandscape() { return 5; }
    @Override
    protected int getLayoutMaxSpansPortrait() { return 4; }
    @Override
    protected float getLayoutMinSpanSize() { return 180f; }
    @Override
    protected int getLayoutMinSpans() { return 4; }
    @Override
    protected int getLayoutStyle() { return 0; }

    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
    
    @Override
    protected final Class<?> getDetailActivityClass() { return RSSClassicContentActivity.class; }
    @Override
    protected final Intent getUpIntent() {
        // The up intent targets this same class, not getDetailActivityClass(). CLEAR_TOP brings an
        // existing instance forward, and the HomeAsUp extra is set to true.
        Intent upIntent = new Intent(Rss_1590658597_d468dcacda.this, Rss_1590658597_d468dcacda.class);
        // NEW_TASK lets the intent start a task when no instance exists to bring forward.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        upIntent.putExtra("HomeAsUp", true);
        return upIntent;
    }
    @Override
    protected boolean isParentReachable() {
        // Reachability is asked of the shared checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the activity title
        setToolbarTitle(R.string.Rss_1590658597_d468dcacda_activity_title);
        
        // Set the refresh listener if the layout has one
        refreshLayout = findViewById(R.id.swipe_container);
        if (refreshLayout != null) refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                refresh(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        // Inflates the list menu first, then returns the base class's answer so it can add or veto
        // items.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
    }
}
