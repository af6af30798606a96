package com.renralia.musicmp3dohwnloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main22ActivityTest {

    private ActivityController<Main22Activity> controller = Robolectric.buildActivity(Main22Activity.class).setup();

    private Main22Activity activity() {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private ListView drawerList() {
        return (ListView) activity().findViewById(R.id.navigation_drawer);
    }

    private boolean drawerOpen() {
        return ((NavigationDrawerFragment) activity().getFragmentManager().findFragmentById(R.id.navigation_drawer)).isDrawerOpen();
    }

    private Menu menu() {
        return shadowOf(activity()).getOptionsMenu();
    }

    @Test
    public void firstLaunchOpensTheDrawerOnce() {
        assertTrue(drawerOpen());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean("navigation_drawer_learned", false));
        assertEquals(3, drawerList().getCount());
        assertEquals("Section 3", drawerList().getItemAtPosition(2));

        controller = Robolectric.buildActivity(Main22Activity.class).setup();
        assertFalse(drawerOpen());
    }

    @Test
    public void pickedSectionIsShownAndSurvivesRecreation() {
        drawerList().performItemClick(null, 1, 1);
        assertFalse(drawerOpen());
        assertEquals("Section 2", activity().getActionBar().getTitle());
        assertEquals(2, ((Main22Activity.SectionFragment) activity().getFragmentManager().findFragmentById(R.id.container)).g().getInt("section_number"));

        controller.recreate();
        assertEquals(1, drawerList().getCheckedItemPosition());
        assertEquals("Section 2", activity().getActionBar().getTitle());
    }

    @Test
    public void menusFollowTheDrawer() {
        assertNotNull(menu().findItem(R.id.action_example));
        assertEquals("Music Downloader", activity().getActionBar().getTitle());
        shadowOf(activity()).clickMenuItem(R.id.action_example);
        assertEquals("Example action.", ShadowToast.getTextOfLatestToast());

        shadowOf(activity()).clickMenuItem(android.R.id.home);
        assertFalse(drawerOpen());
        assertNotNull(menu().findItem(R.id.action_settings));
        assertNull(menu().findItem(R.id.action_example));
        assertEquals("Section 1", activity().getActionBar().getTitle());

        shadowOf(activity()).clickMenuItem(android.R.id.home);
        assertTrue(drawerOpen());
    }
}
