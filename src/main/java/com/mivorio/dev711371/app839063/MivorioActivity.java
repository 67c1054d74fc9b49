/*
 * Sets up each screen in onCreate. The theme comes first, then the screen's layout inside the
 * shell. The toolbar follows, then either a locked drawer with an Up arrow or a drawer listing the
 * top-level screens. Each screen also registers in AdLoader.screens until it is destroyed. Back
 * and the home button are routed to the drawer first: an open drawer is closed before the screen
 * or the system sees the key.
 */
package com.mivorio.dev711371.app839063;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.rate.prompt.AppRateDialog;

/**
 * The shell of every screen: the toolbar, the navigation drawer over the top-level screens
 * (getParentClassNamesArray), Up for detail screens, and the rate prompt.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the shell layout and read by the Back and key handlers, which also
     * check it for null.
     */
    private DrawerLayout drawerLayout;
    /**
     * Stays null unless the drawer was set up and the toolbar is enabled.
     */
    private ActionBarDrawerToggle drawerToggle;

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets the screen's own layout; called from onCreate.
     */
    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and before any view is inflated; 0 means
        // the intent named none.
        int themeId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeId != 0) {
            setTheme(themeId);
        }
        super.onCreate(savedInstanceState);
        // The lookups below rely on the shell layout, which setContentView(int) inflates around
        // the screen's own layout.
        setContentView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (!isToolbarEnabled()) {
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        // A detail screen, or one whose parent is unreachable, gets a drawer that can't open; of
        // these, only detail screens get the Up arrow.
        if (isDetailActivity() || !isParentReachable()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (isDetailActivity() && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setUpNavigationDrawer(toolbar);
        }

        AppRateDialog.getInstance(this).showIfConditionsMet(this);
        // Registered here and removed in onDestroy, so the set holds only screens that are alive.
        AdLoader.screens.add(this);
    }

    @Override
    protected void onDestroy() {
        AdLoader.screens.remove(this);
        super.onDestroy();
    }

    private void setUpNavigationDrawer(Toolbar toolbar) {
        final String[] classNames = getParentClassNamesArray();
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            // Each listed class name needs a string resource named after it, for example
            // "NewsActivity" needs "NewsActivity_activity_title"; getString throws when the
            // resource is missing.
            titles[i] = getString(getResources().getIdentifier(
                    classNames[i] + "_activity_title", "string", getPackageName()));
        }
        ListView list = findViewById(R.id.navigation_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent();
                // The entries are plain class names, resolved inside the app's own package.
                intent.setClassName(MivorioActivity.this, getPackageName() + "." + classNames[position]);
                ActivityLauncher.launch(MivorioActivity.this, intent);
            }
        });
        // Without a toolbar the drawer opens only by swipe, and drawerToggle stays null.
        if (isToolbarEnabled()) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    /**
     * Puts the layout into the shell's content area, under the toolbar and beside the drawer.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every screen layout is nested in R.id.shell_content of the shell, so the toolbar and
        // drawer views always exist.
        super.setContentView(R.layout.mivorio_shell);
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.shell_content), true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once onCreate is complete and reports the default colours; screens that override
        // onToolbarSwatchReady can recolour the toolbar here.
        onToolbarSwatchReady(-1, -1);
    }

    /**
     * Called once ads may load; screens then load their ads again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Reports the toolbar's colours; -1 means no colour of its own.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Finishes a menu that the screen has inflated; show says whether the menu is shown.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
        // Passing show as false hides the menu even after it has been inflated.
        return super.onCreateOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer toggle is set up it consumes the home button, so the Up branch below
        // only acts on screens without a toggle.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home && isDetailActivity()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An open drawer takes Back before the screen's own keys, which on the web screens walk the
     * page's history.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && drawerLayout != null
                && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // Both the press and the release are consumed, so the screen never sees this Back; the
            // drawer closes on the release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Covers Back requests that reach onBackPressed without passing through dispatchKeyEvent.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tells whether the navigation parent of a screen can be reached: in the "material" style
     * the drawer reaches every top-level screen.
     */
    public static class ParentChecker {
        public boolean isReachable(android.app.Activity activity, String navigationStyle) {
            return "material".equals(navigationStyle) && ActivityHelper.getId(activity) != -1;
        }
    }
}
