package com.renralia.musicmp3dohwnloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.SiteServer;

/**
 * The host's part, for the tests and the start: the stand-in server of stubs/ behind the JVM's
 * proxy setting, the media player's data sources, and the main looper run until the app's
 * background tasks are done.
 */
public class AppHost {

    public static SiteServer setUp() throws IOException {
        SiteServer server = SiteServer.start(0, new File("stubs/stubserver"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return server;
    }

    /** Runs the main looper until no AsyncTask is left running or waiting. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (true) {
            if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
                    return;
                }
            } else {
                Thread.sleep(10);
            }
        }
    }
}
