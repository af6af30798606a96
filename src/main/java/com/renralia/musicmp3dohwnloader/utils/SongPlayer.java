/*
 * Creates a new MediaPlayer on each load, prepares it without blocking and reports to a
 * SearchFragment.PlaybackCallback. The callback gets the player and this SongPlayer once ready, or
 * an IOException on error. Calls chain from create through load, and attach adds the player layout
 * to a container. start and cancel act on the player made by the last load, so both need load
 * first.
 */
package com.renralia.musicmp3dohwnloader.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renralia.musicmp3dohwnloader.R;
import com.renralia.musicmp3dohwnloader.SearchFragment;

import java.io.IOException;

/**
 * Loads a song into a MediaPlayer and shows its player view.
 */
public class SongPlayer {
    /**
     * Holds the player made by the most recent load.
     */
    private MediaPlayer player;

    public static SongPlayer create() {
        return new SongPlayer();
    }

    /**
     * Prepares the song without blocking. The callback hears on the main thread once the song is
     * prepared or has failed.
     */
    public SongPlayer load(Context context, Uri uri, final SearchFragment.PlaybackCallback callback) throws IOException {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                callback.onLoaded(mp, SongPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onError(new IOException("Cannot play the song: " + what));
                // Returning true marks the error handled, so MediaPlayer does not also report
                // completion.
                return true;
            }
        });
        // setDataSource can throw IOException straight out of load, before any callback fires.
        player.setDataSource(context, uri);
        // prepareAsync returns at once; the listeners set above fire later.
        player.prepareAsync();
        return this;
    }

    /** Shows the player's view in the container. */
    public SongPlayer attach(ViewGroup container, LayoutInflater inflater) {
        // attachToRoot true adds the inflated layout to the container at once; the returned view
        // is not kept.
        inflater.inflate(R.layout.player, container, true);
        return this;
    }

    public void start() {
        player.start();
    }

    /** Stops loading and releases the player. */
    public void cancel() {
        // A released player can't be used again, so playing after cancel needs a new load.
        player.release();
    }
}
