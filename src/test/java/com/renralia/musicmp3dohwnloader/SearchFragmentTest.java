/*
 * Drives Main_Activity's search screen end to end against SiteServer. The tests cover submitting
 * queries, the results list of SearchFragment, the engine dialog and cancelling, as well as
 * playing, download checks and queueing, the ad mode, and the Service with the Downloads tab.
 * AppHost routes HTTP to the server and runs each AsyncTask on a thread. The helpers pair every
 * action with AppHost.settle, so assertions read the screen only after background work and looper
 * messages are done. Results are read by rendering each adapter row.
 */
package com.renralia.musicmp3dohwnloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.musicmp3dohwnloader.utils.DownloadQueue;
import com.renralia.musicmp3dohwnloader.utils.Main_Activity;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private SiteServer server;
    private Main_Activity activity;
    private SearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so stopping it or editing server.config reaches no other
        // test.
        server = AppHost.setUp();
    }

    @After
    public void tearDown() {
        // Frees the port before the next test starts its own server.
        server.stop();
    }

    private void launch() throws InterruptedException {
        // setupActivity runs create, start and resume. settle then waits for start-up tasks, so
        // the tab fragments exist before tab looks them up.
        activity = Robolectric.setupActivity(Main_Activity.class);
        AppHost.settle();
        fragment = tab(SearchFragment.class);
    }

    /**
     * Returns the first attached fragment of the type, or null when none is attached.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                return type.cast(each);
            }
        }
        return null;
    }

    private void search(String query) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, true);
        AppHost.settle();
    }

    /** Each listed result as title, duration when shown, and source. */
    private List<String> results() {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so the list needn't be laid
            // out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // txtSize holds the duration; a hidden duration is left out, so such a row reads
            // "Title / source".
            TextView duration = (TextView) row.findViewById(R.id.txtSize);
            rows.add(((TextView) row.findViewById(R.id.txtTitle)).getText()
                    + (duration.getVisibility() == View.VISIBLE ? " / " + duration.getText() : "")
                    + " / " + fragment.resultAdapter.getResult(i).source);
        }
        return rows;
    }

    private static AlertDialog dialog() {
        // Casts whatever dialog was shown last; callers use it only when that dialog is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the list row of a dialog shown last. */
    private static void tapDialogRow(int position) {
        // A null view still delivers the position to the dialog's item click listener.
        dialog().getListView().performItemClick(null, position, position);
    }

    /** Taps a result, then "Play the song" (0) or "Download Music" (1). */
    private void pick(int result, int option) throws InterruptedException {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Tapping a result opens the options dialog, whose row 0 plays and row 1 downloads.
        list.performItemClick(null, result, result);
        tapDialogRow(option);
        AppHost.settle();
    }

    private void chooseEngine(int engine) throws InterruptedException {
        // The engine dialog lists one row per engine, and tapping a row picks that engine.
        shadowOf(activity).clickMenuItem(R.id.server_choose);
        tapDialogRow(engine);
        AppHost.settle();
    }

    @Test
    public void searchListsSoundCloudThenTheEngineOfTheTurn() throws Exception {
        launch();
        search("blue");
        // The toast repeats the submitted query text.
        assertEquals("Searching For: blue", ShadowToast.getTextOfLatestToast());
        // The first source's rows come first, then those of the engine whose turn it is. The
        // expected durations differ in format between sources, 3:5 against 3:05.
        assertEquals(Arrays.asList("Blue Sky Morning / Duration 3:5 / SoundCloud", "Blue Night Train / Duration 4:2 / SoundCloud",
                "Blue Sky Morning / Duration 3:05 / mp3xd", "Blue Night Train / Duration 4:02 / mp3xd"), results());

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("red", true);
        AppHost.settle();
        assertEquals(Arrays.asList("Red River Song / Duration 3:21 / SoundCloud", "Red River Song / Duration 3:21 / indirmp3"), results());
        // Each submitted search moves the turn on. The third search adds no second-engine row, and
        // the fourth adds one from yet another engine.
        search("red");
        assertEquals(Arrays.asList("Red River Song / Duration 3:21 / SoundCloud"), results());
        search("red");
        assertEquals(Arrays.asList("Red River Song / Duration 3:21 / SoundCloud", "RedRiverSong / Duration 3:21 / Mp3skull"), results());
    }

    @Test
    public void chosenEngineRunsTheLastQueryAgain() throws Exception {
        launch();
        search("red");
        shadowOf(activity).clickMenuItem(R.id.server_choose);
        // After one search the dialog marks row 1 as the current engine.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        // Picking row 0 runs the last query, "red", on that engine without it being typed again.
        tapDialogRow(0);
        AppHost.settle();
        assertEquals(Arrays.asList("Red River Song / Duration 3:21 / SoundCloud", "RedRiverSong / Duration 3:21 / Mp3skull"), results());
    }

    @Test
    public void cancelStopsTheSearch() throws Exception {
        launch();
        // A PausedExecutorService holds AsyncTasks unrun, replacing AppHost's executor for the
        // rest of this test, so the search stays pending while its dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("blue", true);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels the search.
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // No row is listed because the held task never ran.
        assertEquals(0, results().size());
    }

    @Test
    public void aCancelledSearchStaysOutOfTheNextOne() throws Exception {
        launch();
        // The socket sends a request announcing a one-byte body and holds the byte back, keeping
        // the server's only thread busy.
        try (Socket hold = new Socket("127.0.0.1", server.port())) {
            // The server's one thread waits for the body of this request, so the first search waits in its fetch.
            hold.getOutputStream().write("POST / HTTP/1.1\r\nHost: hold\r\nContent-Length: 1\r\n\r\n".getBytes());
            // Gives the server time to start waiting on the held request before the search begins.
            Thread.sleep(100);
            ((SearchView) activity.findViewById(R.id.search_view)).setQuery("blue", true);
            // Lets the search's thread reach its blocked fetch before the cancel.
            Thread.sleep(200);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((SearchView) activity.findViewById(R.id.search_view)).setQuery("red", true);
            // Sending the last byte frees the server, so the cancelled fetch and the new one both
            // finish; the rows must be those of "red" alone.
            hold.getOutputStream().write('x');
            AppHost.settle();
        }
        assertEquals(Arrays.asList("Red River Song / Duration 3:21 / SoundCloud", "Red River Song / Duration 3:21 / indirmp3"), results());
    }

    @Test
    public void playShowsThePlayerWithTheTitle() throws Exception {
        launch();
        search("blue");
        pick(0, 0);
        AlertDialog player = dialog();
        // The player dialog shows the song title in R.id.name.
        assertEquals("Blue Sky Morning", ((TextView) player.findViewById(R.id.name)).getText().toString());
        MediaPlayer playing = fragment.mediaPlayer;
        // Preparation finished during settle because AppHost sets no preparation delay, so the
        // song is already playing.
        assertTrue(playing.isPlaying());
        // The negative button stops playback: the fragment drops its player, and the old one
        // reaches END, the released state.
        player.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Result 2 is the first row of the second source; its data source is the address the
        // server gives for that song.
        pick(2, 0);
        assertEquals(DataSource.toDataSource("http://mp3xd.tv/audio/0"), shadowOf(fragment.mediaPlayer).getDataSource());
        // With the server stopped, picking result 3 shows the toast instead of a player.
        server.stop();
        pick(3, 0);
        assertEquals("This song cannot be played or downloaded right now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadChecksMp3skullLinksThenQueues() throws Exception {
        launch();
        // Picks engine row 0, whose links are checked before a song is queued.
        chooseEngine(0);
        search("red");
        pick(1, 1);
        // With the server up the check passes and the song joins the queue.
        assertEquals("Added to the download queue", ShadowToast.getTextOfLatestToast());
        server.stop();
        // With the server down the same pick is refused, so the queue keeps only the entry from
        // the first pick.
        pick(1, 1);
        assertEquals("This song cannot be played or downloaded right now.", ShadowToast.getTextOfLatestToast());
        // A separate DownloadQueue reads the same downloads.db the fragment wrote to.
        DownloadQueue queue = new DownloadQueue(activity);
        queue.open();
        Cursor entries = queue.entries();
        assertEquals(1, entries.getCount());
        entries.moveToFirst();
        assertEquals("http://mp3skull.is/audio/2", entries.getString(2));
    }

    @Test
    public void adModeThreeShowsItsInterstitialEverySecondTime() throws Exception {
        // Changing "alloutads2" to "3" in the config the server hands out selects ad mode three
        // before launch reads it.
        server.config = server.config.replace("\"alloutads2\":\"0\"", "\"alloutads2\":\"3\"");
        launch();
        search("red");
        pick(0, 1);
        // The first download logs nothing under the interstitial's tag and the second logs once,
        // which is how the interstitial is counted.
        assertEquals(0, ShadowLog.getLogsForTag("MobileCore").size());
        pick(0, 1);
        assertEquals(1, ShadowLog.getLogsForTag("MobileCore").size());
    }

    /** The rows of the Downloads tab once it shows the awaited one, read by showing the tab. */
    private List<String> downloadsShowing(String awaited) throws InterruptedException {
        // The view is the ListView that DownloadsFragment's onCreateView returns.
        ListView downloads = (ListView) tab(DownloadsFragment.class).getView();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> rows = new ArrayList<String>();
        // Polls up to 100 times, 50 ms apart, so about five seconds, because the Service downloads
        // on its own thread.
        for (int wait = 0; wait < 100 && !rows.contains(awaited); wait++) {
            Thread.sleep(50);
            // Selecting tab 0 and then tab 1 makes the Downloads tab visible again, which re-reads
            // the queue through setUserVisibleHint.
            tabs.getTabAt(0).select();
            tabs.getTabAt(1).select();
            rows.clear();
            for (int i = 0; i < downloads.getCount(); i++) {
                rows.add((String) downloads.getItemAtPosition(i));
            }
        }
        return rows;
    }

    @Test
    public void serviceDownloadsTheQueueAndTheTabShowsIt() throws Exception {
        launch();
        search("blue");
        pick(0, 1);
        // The service is only created, not started; onCreate alone starts its worker thread, which
        // then finds the queued entry.
        ServiceController<Service> service = Robolectric.buildService(Service.class, shadowOf(activity).getNextStartedService()).create();
        assertEquals(Arrays.asList("Blue Sky Morning - done"), downloadsShowing("Blue Sky Morning - done"));
        // The saved file must be exactly as long as the served tone1.wav; it is saved under an
        // .mp3 name whatever its content.
        assertEquals(new File("stubs/stubserver/tone1.wav").length(), new File(Environment.getExternalStorageDirectory(), "music/Blue Sky Morning.mp3").length());

        // With the server stopped, the next queued download fails and shows "failed" while the
        // first row stays "done".
        server.stop();
        pick(1, 1);
        assertEquals(Arrays.asList("Blue Sky Morning - done", "Blue Night Train - failed"), downloadsShowing("Blue Night Train - failed"));
        // Destroying interrupts the worker so it stops polling after the test.
        service.destroy();
    }
}
