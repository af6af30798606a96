/*
 * Checks the navigation drawer of Main22Activity. The drawer opens on every launch until the user
 * has opened and closed it once, which the "navigation_drawer_learned" preference remembers. A
 * picked section sets the title and container fragment and survives recreation, and the options
 * menu and title follow the drawer. Every read goes through activity(), which advances time and
 * draws a frame so drawer movement settles before state is read.
 */
package com.renralia.musicmp3dohwnloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main22ActivityTest {

    /**
     * Each test starts from a newly created, started and resumed activity; a test may replace it
     * to act as a later launch.
     */
    private ActivityController<Main22Activity> controller = Robolectric.buildActivity(Main22Activity.class).setup();

    /** The activity once the drawer has moved: Robolectric draws no frames, so this draws one. */
    private Main22Activity activity() {
        // Advancing one second of looper time lets posted drawer animations and callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 320x480 bitmap only has to hold the drawn views; the idle after it runs whatever the
        // frame posted.
        controller.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private ListView drawerList() {
        // R.id.navigation_drawer names both the drawer's ListView here and, in drawerOpen, the
        // fragment that holds it.
        return (ListView) activity().findViewById(R.id.navigation_drawer);
    }

    private boolean drawerOpen() {
        return ((NavigationDrawerFragment) activity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).isDrawerOpen();
    }

    private Menu menu() {
        return shadowOf(activity()).getOptionsMenu();
    }

    @Test
    public void launchesOpenTheDrawerUntilTheUserOpensIt() {
        // On a first launch, with the preference unset, the drawer starts open.
        assertTrue(drawerOpen());
        assertEquals(3, drawerList().getCount());
        assertEquals("Section 3", drawerList().getItemAtPosition(2));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean("navigation_drawer_learned", false));
        // The first home tap closes the drawer open since launch and the second opens it again;
        // after that the preference reads true.
        shadowOf(activity()).clickMenuItem(android.R.id.home);
        shadowOf(activity()).clickMenuItem(android.R.id.home);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean("navigation_drawer_learned", false));

        // A new controller acts as a later launch that finds the stored preference, so the drawer
        // stays closed.
        controller = Robolectric.buildActivity(Main22Activity.class).setup();
        assertFalse(drawerOpen());
    }

    @Test
    public void pickedSectionIsShownAndSurvivesRecreation() {
        // Position 1 is the second row, shown as "Section 2" and passed on as section_number 2,
        // one more than the position.
        drawerList().performItemClick(null, 1, 1);
        assertFalse(drawerOpen());
        assertEquals("Section 2", activity().getSupportActionBar().getTitle());
        assertEquals(2, ((Main22Activity.SectionFragment) activity().getSupportFragmentManager().findFragmentById(R.id.container)).getArguments().getInt("section_number"));

        // recreate destroys and rebuilds the activity from its saved state; the checked row and
        // the title must come back from it.
        controller.recreate();
        assertEquals(1, drawerList().getCheckedItemPosition());
        assertEquals("Section 2", activity().getSupportActionBar().getTitle());
    }

    @Test
    public void menusFollowTheDrawer() {
        // While the drawer is open, the menu holds action_example and the title is the app's name
        // rather than a section's.
        assertNotNull(menu().findItem(R.id.action_example));
        assertEquals("Music Downloader", activity().getSupportActionBar().getTitle());
        shadowOf(activity()).clickMenuItem(R.id.action_example);
        assertEquals("Example action.", ShadowToast.getTextOfLatestToast());

        // Once the drawer closes, the menu with action_settings replaces it and the title becomes
        // the current section.
        shadowOf(activity()).clickMenuItem(android.R.id.home);
        assertFalse(drawerOpen());
        assertNotNull(menu().findItem(R.id.action_settings));
        assertNull(menu().findItem(R.id.action_example));
        assertEquals("Section 1", activity().getSupportActionBar().getTitle());

        // A second home tap opens the drawer again.
        shadowOf(activity()).clickMenuItem(android.R.id.home);
        assertTrue(drawerOpen());
    }
}
