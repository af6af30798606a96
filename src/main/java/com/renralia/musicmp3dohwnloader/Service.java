/*
 * Runs one background thread for the service's lifetime that polls the DownloadQueue every second.
 * Each WAITING entry's url is copied into a file in the external storage music folder. onCreate
 * starts the thread and onDestroy interrupts it, which ends the loop at its next check or during
 * the sleep. Each handled entry ends as DONE with progress 100 or FAILED with 0.
 */
package com.renralia.musicmp3dohwnloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;

import com.renralia.musicmp3dohwnloader.utils.DownloadQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads each waiting song of the DownloadQueue into the music folder, off the main thread,
 * until the service is destroyed.
 */
public class Service extends android.app.Service {
    private Thread worker;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new Thread(new Runnable() {
            public void run() {
                downloadQueued();
            }
        });
        worker.start();
    }

    @Override
    public void onDestroy() {
        worker.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private void downloadQueued() {
        DownloadQueue downloadQueue = new DownloadQueue(getApplicationContext());
        downloadQueue.open();
        try {
            // Thread.interrupted clears the flag as it reads it; an interrupt that arrives during
            // a download ends the loop on the next pass.
            while (!Thread.interrupted()) {
                Cursor entries = downloadQueue.entries();
                while (entries.moveToNext()) {
                    if (entries.getInt(3) == DownloadQueue.WAITING) {
                        boolean done = download(entries.getString(1), entries.getString(2));
                        // Column 0 is _id. The row leaves WAITING here, so the next one-second
                        // pass skips it.
                        downloadQueue.update(entries.getLong(0), done ? DownloadQueue.DONE : DownloadQueue.FAILED, done ? 100 : 0);
                    }
                }
                entries.close();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // destroyed
        }
    }

    private boolean download(String title, String url) {
        // The file is named after the title plus ".mp3", e.g. "Blue Sky Morning.mp3" in the music
        // folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/music/", title + ".mp3");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            // Deleting on any IOException means a failed copy leaves no partial file behind; the
            // caller then marks the entry FAILED.
            file.delete();
            return false;
        }
    }
}
