/*
 * Shows a drawer list of three section titles and reports the picked position to the host
 * activity, which must implement NavigationDrawerCallbacks. The calls arrive in this order:
 * onAttach stores the callbacks, and onCreate restores the selection and reports it at once.
 * onCreateView then builds the list, and the host must afterwards call setUp to wire the
 * DrawerLayout and ActionBarDrawerToggle. The selected position survives recreation through saved
 * instance state. A flag in the default shared preferences records whether the user has ever
 * opened the drawer, and the drawer opens on its own until then. Opening or closing the drawer
 * rebuilds the options menu, so this fragment shows the global menu and app name while the drawer
 * is open.
 */
package com.renralia.musicmp3dohwnloader;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

public class NavigationDrawerFragment extends Fragment {
    /**
     * Index into the three-item list, from 0 to 2. It starts at 0 and is restored from saved state
     * in onCreate.
     */
    private int currentSelectedPosition;
    private NavigationDrawerFragment.NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    /**
     * Set to true when onCreate gets saved state, so a recreated screen does not open the drawer
     * by itself.
     */
    private boolean fromSavedInstanceState;
    // Set once the user has opened the drawer; persisted in the default shared preferences
    private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {
        currentSelectedPosition = 0;
    }

    /**
     * Shown while the drawer is open, replacing the section title with the app name.
     */
    private void showGlobalActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Also runs from onCreate, before the list and the DrawerLayout exist, which is why each step
     * is null-checked. The callback still fires, so the host loads content for the restored
     * position straight away.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // The item order sets the positions 0 to 2 that the host turns into sections 1 to 3. The
        // adapter uses the action bar's themed context, so the host must have a support action bar
        // by now.
        drawerListView.setAdapter(new ArrayAdapter(getActionBar().getThemedContext(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, new String[]{
                getString(R.string.title_section1),
                getString(R.string.title_section2),
                getString(R.string.title_section3) }));
        // Re-checks the position chosen in onCreate, because the list did not exist when
        // selectItem first ran.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Must be called by the host after this fragment is attached. fragmentId is looked up in the
     * activity's view and is the view that is opened and closed.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
            	super.onDrawerOpened(drawerView);
                // Drawer events can arrive after the fragment has been removed, when getActivity
                // would be null.
                if (NavigationDrawerFragment.this.isAdded()) {
                    // The preference is written only the first time, and the in-memory flag stops
                    // any later writes.
                    if (!userLearnedDrawer) {
                        userLearnedDrawer = true;
                        PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                    }
                    // Makes the menu be built again, so onCreateOptionsMenu here and in the host
                    // swap the drawer menu and the section menu.
                    NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                }
            }

            public void onDrawerClosed(View drawerView) {
            	super.onDrawerClosed(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                   NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                }
            }
        };
        // Open the drawer on first launch until the user has seen it
        if (!(userLearnedDrawer || fromSavedInstanceState)) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }
        // Posted so syncState runs after the DrawerLayout has restored its open or closed state,
        // keeping the drawer indicator in step.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
            // Fails fast with a clear message if the host activity does not implement the callback
            // interface.
            callbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The flag is read here, before setUp runs, so the auto-open check in setUp sees the
        // stored value.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }
        selectItem(currentSelectedPosition);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is added only while the drawer is open, the opposite of the host's
        // check.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * drawerToggle is created in setUp, so this method and onConfigurationChanged depend on setUp
     * having run. The toggle handles the home icon first, and the example item shows a Toast. Both
     * of those cases return true; anything else returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        if(!drawerToggle.onOptionsItemSelected(item)) {
        	
            if(item.getItemId() == R.id.action_example) {
            	
                Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            }
            else {
            	result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    public void onDetach() {
    	super.onDetach();
        // Cleared so that a selection after detaching does not reach the old activity.
        callbacks = null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected here to be called at all.
        setHasOptionsMenu(true);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        drawerToggle.onConfigurationChanged(config);
    }

    /**
     * Implemented by the host activity, which receives the zero-based position of each selection.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
