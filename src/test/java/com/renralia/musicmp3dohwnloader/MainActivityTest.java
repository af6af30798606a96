/*
 * Checks MainActivity's download form, where text typed into editText1 and a tap on button2
 * enqueue one DownloadManager request. Input that is not a valid web address shows the invalid-url
 * message in a snackbar instead. download starts a new activity on each call, so the request count
 * read afterwards covers only that call.
 */
package com.renralia.musicmp3dohwnloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowDownloadManager downloads;

    /** Types the text into a newly started MainActivity and taps the button. */
    private void download(String text) {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The shadow records enqueued requests instead of downloading anything.
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        ((EditText) activity.findViewById(R.id.editText1)).setText(text);
        activity.findViewById(R.id.button2).performClick();
        // Runs what the click posted to the main looper, such as the snackbar, before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validUrlIsQueued() {
        // The mixed-case scheme "Http" is expected back lowercased in the request's Uri.
        download("Http://example.com/song.mp3");
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse("http://example.com/song.mp3"), request.getUri());
        assertEquals("Downloading", request.getTitle());
        assertEquals("Please wait.", request.getDescription());
        // Only the last segment of the destination is checked: the file is named "downloaded".
        assertEquals("downloaded", request.getDestination().getLastPathSegment());
    }

    @Test
    public void emptyInvalidOrNonWebTextShowsTheMessage() {
        // An empty string, text with no scheme and a file: address all count as invalid, so each
        // shows the message and enqueues nothing.
        for (String text : new String[] {"", "not a url", "file:///sdcard/song.mp3"}) {
            download(text);
            assertEquals("The url is not valid.Please enter a valid url and try again.Thanks", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
            assertEquals(0, downloads.getRequestCount());
        }
    }
}
