/*
 * Hosts a navigation drawer fragment and a content container, and keeps the action bar title in
 * step with the chosen section. A drawer pick at zero-based position p swaps in a SectionFragment
 * built with section number p + 1. When that fragment attaches, it calls back into this activity
 * to set the title from the number. The title is written to the action bar only when the options
 * menu is built while the drawer is closed. While the drawer is open, the drawer fragment shows
 * its own menu and title instead.
 */
package com.renralia.musicmp3dohwnloader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Main22Activity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks { private NavigationDrawerFragment navigationDrawerFragment; private CharSequence title;

    @Override
	public void onNavigationDrawerItemSelected(int position) {
        // Turns the zero-based list position into the one-based section number, so tapping the
        // first item (position 0) shows section 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, SectionFragment.newInstance(position + 1)).commit();
    }

    /**
     * Maps section numbers 1 to 3 onto their title strings. Any other number leaves the current
     * title unchanged.
     */
    public void restoreSectionTitle(int number) {
        switch (number) {
            case 1:
                title = getString(R.string.title_section1);
                break;
            case 2:
                title = getString(R.string.title_section2);
                break;
            case 3:
                title = getString(R.string.title_section3);
                break;
        }
    }

    /**
     * Pushes the stored title to the support action bar, which must exist for this to work.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main22);
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Starts with the activity's own title; it is replaced once a SectionFragment attaches.
        title = getTitle();
        // The drawer fragment is declared in the layout, so it is found only after setContentView;
        // setUp needs the drawer view from the same layout.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout));
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Builds this activity's menu and title only while the drawer is closed. When it is open,
        // the drawer fragment adds its global menu instead.
        if (!navigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main22, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here but does nothing; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Content page for one section. The section number it receives in its arguments only sets the
     * host's title; the layout it inflates is the same for every section.
     */
    public static class SectionFragment extends Fragment {
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_main22, container, false);
        }

        @Override
		public void onAttach(Activity activity) {
        	super.onAttach(activity);
            ((Main22Activity)activity).restoreSectionTitle(getArguments().getInt("section_number"));
        }
    }
}
