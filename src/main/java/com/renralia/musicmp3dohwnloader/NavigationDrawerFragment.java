package com.renralia.musicmp3dohwnloader;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.j;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Drawer listing three sections. It keeps the selected position across recreation and remembers in
 * preferences whether the user has opened the drawer.
 */
public class NavigationDrawerFragment extends j {
    private int currentSelectedPosition;
    private NavigationDrawerFragment.NavigationDrawerCallbacks callbacks;
    private android.support.v4.app.a drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    private boolean fromSavedInstanceState;
    // Set once the user has opened the drawer; persisted in the default shared preferences
    private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {
        // Position 0 is the selection when nothing has been restored.
        currentSelectedPosition = 0;
    }

    private void showGlobalActionBar() {
        android.support.v7.a.a actionBar = getActionBar();
        actionBar.b(true);
        actionBar.b(0);
        actionBar.a(R.string.app_name);
    }

    private android.support.v7.a.a getActionBar() {
        return ((android.support.v7.a.d) h()).g();
    }

    /**
     * This can run before the list view, drawer layout or callbacks exist, so each one is
     * null-checked. The position is still recorded so the list can check it later when it is
     * built.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.i(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Entries follow sections 1 to 3 in order, so list position n maps to section n + 1 in the
        // host.
        drawerListView.setAdapter(new ArrayAdapter(getActionBar().b(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, (Object[])new String[]{
                a(R.string.title_section1),
                a(R.string.title_section2),
                a(R.string.title_section3) }));
        // Re-applies a selection that was recorded before this list existed.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Requires the host's views to exist. fragmentId is looked up in the host activity, and that
     * view is what isDrawerOpen tests.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = h().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.a(R.drawable.drawer_shadow, 8388611);
        android.support.v7.a.a actionBar = getActionBar();
        actionBar.a(true);
        actionBar.c(true);
        drawerToggle = new android.support.v4.app.a(h(), drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void a(View event) {
            	super.a(event);
                if (NavigationDrawerFragment.this.l()) {
                    // Saved under "navigation_drawer_learned", the key read back on creation, so
                    // the drawer is not auto-opened on later launches.
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.h()).edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    NavigationDrawerFragment.this.h().d();
                }
            }

            public void b(View event) {
            	super.b(event);
                if (NavigationDrawerFragment.this.l()) {
                   NavigationDrawerFragment.this.h().d();
                }
            }
        };
        // Open the drawer on first launch until the user has seen it
        if (!(userLearnedDrawer || fromSavedInstanceState)) {
            this.drawerLayout.h(fragmentContainerView);
        }
        this.drawerLayout.post(new Runnable() {
            public void run() {
                drawerToggle.a();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public void a(Activity event) {
    	super.a(event);
        // A host that does not implement NavigationDrawerCallbacks fails here with an explicit
        // message.
        try {
            callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks)event;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void a(Bundle event) {
    	super.a(event);
        // The learned flag always comes from preferences. Saved state only supplies the position
        // and marks the fragment as restored.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(h()).getBoolean("navigation_drawer_learned", false);
        // A null bundle means no saved state: the position stays 0, fromSavedInstanceState stays
        // false, and setUp may open the drawer.
        if (event != null) {
            currentSelectedPosition = event.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
        // Notifies the host right away if callbacks is already set, so a section is shown for the
        // restored or default position.
        selectItem(currentSelectedPosition);
    }

    public void a(Menu event, MenuInflater event2) {
        // This menu appears only while the drawer is open, the counterpart of the host's check.
        if (drawerLayout != null && isDrawerOpen()) {
            event2.inflate(R.menu.global, event);
            showGlobalActionBar();
        }
        super.a(event, event2);
    }
    
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.j(fragmentContainerView);
    }

    public boolean a(MenuItem event) {
    	boolean result = true;
        // Requires setUp to have run, since drawerToggle is created there. An item the toggle
        // handles is not processed further, and the method returns true.
        if(!drawerToggle.a(event)) {
        	
            if(event.getItemId() == R.id.action_example) {
            	
                Toast.makeText(h(), "Example action.", 0).show();
            }
            else {
            	result = super.a(event);
            }
        }
        return result;
    }

    public void b() {
    	super.b();
        // After this, selectItem no longer notifies any host.
        callbacks = null;
    }

    public void d(Bundle savedInstanceState) {
    	super.d(savedInstanceState);
        e(true);
    }

    public void e(Bundle outState) {
        super.e(outState);
        // Same key that is read back to restore the selection.
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Requires setUp to have run, since drawerToggle is created there.
        drawerToggle.a(config);
    }

    public abstract interface NavigationDrawerCallbacks {
        public abstract void onNavigationDrawerItemSelected(int position);
    }
}
