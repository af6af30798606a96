/*
 * Picks one of three fixed browser user-agent strings at random on each call, so successive
 * requests may differ.
 */
package com.renralia.musicmp3dohwnloader.utils;

import java.util.Random;

/**
 * Browser user agents sent with the search requests.
 */
public class UserAgents {
    private static final String[] AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
            "Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15"};

    public static String get() {
        // nextInt(AGENTS.length) yields 0, 1 or 2, always a valid index.
        return AGENTS[new Random().nextInt(AGENTS.length)];
    }
}
