/*
 * Holds two helpers: one that normalises typed query text and one that builds the song-loading
 * ProgressDialog.
 */
package com.renralia.musicmp3dohwnloader.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small helpers of the search screen.
 */
public class Utils {

    /** The typed query made fit for the search addresses: only letters, digits and single spaces. */
    public static String cleanQuery(String query) {
        // Punctuation is removed first, then the ends are trimmed and inner runs of whitespace
        // merged, so "  Hey,  Jude! " becomes "Hey Jude".
        return query.replaceAll("[^\\p{L}\\p{N}\\s]", "").trim().replaceAll("\\s+", " ");
    }

    /** The dialog shown while a song loads. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading song...");
        // A touch outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
