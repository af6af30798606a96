/*
 * Holds two static helpers: Base64 text for search addresses, and a reachability check that needs
 * both a connected active network and a 200 reply.
 */
package com.renralia.musicmp3dohwnloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers for the links of the search sites.
 */
public class LinkUtils {

    /** The Base64 form of the text, as the search addresses take it. */
    public static String encode(String text) throws UnsupportedEncodingException {
        // NO_WRAP keeps the output on one line, so even a long query puts no line breaks into the
        // address.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /** Whether the device is connected and the link answers 200. */
    public static boolean isAvailable(Context context, String urlServer) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active or connected network the link is never tried.
        if (netInfo != null && netInfo.isConnected()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(urlServer).openConnection());
                // Only connecting is limited to 10 seconds; no read timeout is set here.
                urlc.setConnectTimeout(10000);
                urlc.connect();
                // Any other code, such as 404 or 500, counts as unavailable.
                if (urlc.getResponseCode() == 200) {
                    Log.wtf("Connection", "Success !");
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e1) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
