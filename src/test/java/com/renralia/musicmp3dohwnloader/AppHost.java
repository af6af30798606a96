/*
 * Prepares the JVM for tests. A SiteServer on a free port serves the files of stubs/stubserver,
 * and http.proxyHost and http.proxyPort send plain HTTP URL connections to it. Every media data
 * source reports 60 seconds, and each AsyncTask runs on a thread of its own. Callers run setUp
 * once, act, then call settle before asserting, so background results have reached the main
 * looper.
 */
package com.renralia.musicmp3dohwnloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.SiteServer;

/**
 * The host's part, for the tests and the start: the stand-in server of stubs/ behind the JVM's
 * proxy setting, the media player's data sources, each AsyncTask on a thread of its own, and the
 * main looper run until the app's background tasks are done.
 */
public class AppHost {
    /** AsyncTasks handed to their thread and not yet done; counted as they are handed. */
    private static final AtomicInteger running = new AtomicInteger();

    public static SiteServer setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back through server.port().
        SiteServer server = SiteServer.start(0, new File("stubs/stubserver"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // A duration of 60000 ms and a preparation delay of 0 make prepareAsync finish on the next
        // looper pass.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counting before the thread starts keeps settle from seeing zero between the hand-off
            // and the run.
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        });
        return server;
    }

    /** Runs the main looper until no AsyncTask is left running or waiting. */
    public static void settle() throws InterruptedException {
        while (true) {
            if (running.get() == 0) {
                // Idling can start new AsyncTasks, e.g. from an onPostExecute, so the count is
                // checked again before returning.
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            } else {
                // Task threads post their results to the main looper, which only this thread runs,
                // so it waits briefly and checks again.
                Thread.sleep(10);
            }
        }
    }
}
