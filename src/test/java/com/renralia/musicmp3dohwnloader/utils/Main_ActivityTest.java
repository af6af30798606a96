/*
 * Robolectric tests that drive Main_Activity against a SiteServer whose configuration text each
 * test edits before it launches the activity. Each test gets a new server from AppHost.setUp. Each
 * launch builds a new activity and clears the recorded dialogs, but shared preferences and log
 * records carry over between launches within one test, and the rate/share and log-count tests rely
 * on that. The helpers read the latest dialog and press its buttons, then drain the main looper so
 * that nextActivity can see activities started by the clicks.
 */
package com.renralia.musicmp3dohwnloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renralia.musicmp3dohwnloader.AppHost;
import com.renralia.musicmp3dohwnloader.R;
import com.renralia.musicmp3dohwnloader.Service;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class Main_ActivityTest {
    /**
     * Appended both to preference file names and to some preference keys, as in "soundcloud_id" +
     * PACKAGE.
     */
    private static final String PACKAGE = "com.renralia.musicmp3dohwnloader";

    private SiteServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.setUp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Main_Activity launch() throws InterruptedException {
        // Clearing the dialog records first means dialog() and getLatestDialog see only dialogs
        // from this launch, so assertNull after a launch means this launch showed none.
        ShadowDialog.reset();
        // setupActivity takes the new activity through create, start and resume before it returns.
        Main_Activity activity = Robolectric.setupActivity(Main_Activity.class);
        AppHost.settle();
        return activity;
    }

    private void configure(String field, String value) {
        // Rewrites every "field":"..." pair whose value is a quoted string, so configure("enable",
        // "2") turns "enable":"anything" into "enable":"2". A field that is absent or unquoted is
        // left unchanged without any error. The value goes into a regex replacement, so $ or \ in
        // it would be read as group references or escapes.
        server.config = server.config.replaceAll("\"" + field + "\":\"[^\"]*\"", "\"" + field + "\":\"" + value + "\"");
    }

    private static SharedPreferences prefs(String name) {
        // The file name is the name followed by the package, so "rateshare" opens the file
        // "rateshare" + PACKAGE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name + PACKAGE, Context.MODE_PRIVATE);
    }

    /** Makes the last rate/share dialog three days old, so that the next launch is due. */
    private static void threeDaysLater() {
        SharedPreferences rateShare = prefs("rateshare");
        // If no lastshare is stored, the new value is 0 minus 259,200,000 ms, which is a negative
        // time.
        rateShare.edit().putLong("lastshare", rateShare.getLong("lastshare", 0) - Duration.ofDays(3).toMillis()).commit();
    }

    private static AlertDialog dialog() {
        // Returns null when nothing has been shown since launch reset the records, and the cast
        // throws if the latest dialog is of another class.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so any activity it starts and any
        // preference it writes are in place before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextActivity(Main_Activity activity) {
        // Each call takes the next recorded intent off the queue, so a second call does not return
        // the same intent; it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startUpLoadsTheConfiguration() throws Exception {
        Main_Activity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Search", tabs.getTabAt(0).getText());
        assertEquals("Downloads", tabs.getTabAt(1).getText());
        assertEquals(Service.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "music").isDirectory());
        assertEquals("1", prefs("server").getString("check", null));
        assertTrue(Arrays.asList("client-id-1", "client-id-2").contains(prefs("ads").getString("soundcloud_id" + PACKAGE, null)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedOrIncompleteConfigurationStillReachesTheAds() throws Exception {
        // The four variants are text that is not JSON, the configuration without its crash field,
        // the configuration without its adexit2 field, and the configuration with an empty api
        // list.
        String config = server.config;
        String[] broken = {"not a configuration", config.replace("\"crash\":\"0\",", ""),
                config.replace("\"adexit2\":\"0\",", ""), config.replaceAll("\"api\":\\[.*\\]", "\"api\":[]")};
        for (int i = 0; i < broken.length; i++) {
            server.config = broken[i];
            launch();
            // Log records are not cleared between these launches, so after the launch at index i
            // the Appnext tag has i + 1 entries, one per launch.
            assertEquals(i + 1, ShadowLog.getLogsForTag("Appnext").size());
        }
    }

    @Test
    public void otherVersionShowsTheUpdateDialogs() throws Exception {
        configure("version", "9");
        configure("enable", "2");
        Main_Activity activity = launch();
        // With enable set to 2, exactly one dialog is shown and its negative button is hidden, so
        // only the positive button is left.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, dialog().getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog(), Dialog.BUTTON_POSITIVE);
        assertEquals("http://example.com/app", nextActivity(activity).getDataString());

        configure("enable", "1");
        launch();
        // launch cleared the dialog records, so dialog() returns this launch's dialog, which with
        // enable set to 1 has a Later button.
        assertEquals("Later", dialog().getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void rateShareDialogOnItsScheduleThenReminder() throws Exception {
        configure("version", "9");
        launch();
        // The first launch shows no rate/share dialog, but the next launch, with the same stored
        // preferences, does.
        assertNull(ShadowDialog.getLatestDialog());
        Main_Activity activity = launch();
        assertEquals("Rate app", title(dialog()));
        click(dialog(), Dialog.BUTTON_POSITIVE);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent; the link follows the message with no space.
        Intent send = nextActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download free unlimited music using this app.http://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));

        launch();
        // A launch right after the dialog was shown shows none until threeDaysLater moves the
        // stored time back.
        assertNull(ShadowDialog.getLatestDialog());
        threeDaysLater();
        activity = launch();
        // The negative button opens the app link and stores rated as 1.
        click(dialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals("http://example.com/app", nextActivity(activity).getDataString());
        assertEquals(1, prefs("rateshare").getInt("rated", 0));

        threeDaysLater();
        launch();
        // Once rated is 1, a launch that is due still shows no rate/share dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backPostsTheNotificationAndConfirmsExit() throws Exception {
        configure("notify", "1");
        configure("adexit", "2");
        Main_Activity activity = launch();
        // With notify set to 1 and adexit set to 2, a single back press both posts the
        // notification and shows the exit confirmation.
        activity.onBackPressed();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Test notice", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Confirm Exit", title(dialog()));
        click(dialog(), Dialog.BUTTON_POSITIVE);
        // The positive button of the exit dialog opens the store page for PACKAGE and, like the
        // rate path, stores rated as 1.
        assertEquals("market://details?id=" + PACKAGE, nextActivity(activity).getDataString());
        assertEquals(1, prefs("rateshare").getInt("rated", 0));

        activity.onBackPressed();
        // The negative button of the second exit dialog finishes the activity.
        click(dialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
