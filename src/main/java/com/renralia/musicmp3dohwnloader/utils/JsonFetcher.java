/*
 * Reads the whole body at an address as UTF-8 text and parses it as one JSON object. A parse
 * failure becomes an IOException, so callers handle one exception type.
 */
package com.renralia.musicmp3dohwnloader.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from an address.
 */
public class JsonFetcher {

    public static JSONObject fetch(String address) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(address).openStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so lines are joined directly; JSON needs none
                // between tokens.
                body.append(line);
            }
            return new JSONObject(body.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
