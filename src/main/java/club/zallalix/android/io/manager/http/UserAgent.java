/*
 * Returns one of a fixed set of browser User-Agent strings, chosen at random on each call.
 */
package club.zallalix.android.io.manager.http;

import java.util.Random;

/**
 * Browser User-Agent strings. HttpManager.byteArray sends a random one with each image download.
 */
public class UserAgent {
    private static final String[] AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.2 Safari/605.1.15",
            "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.2 Mobile/15E148 Safari/604.1"
    };

    /**
     * Shared by every call and seeded once, when the class loads.
     */
    private static final Random RANDOM = new Random();

    public static String random() {
        // nextInt(length) yields 0 to length-1, so with five strings each index from 0 to 4 is
        // equally likely and the bound is never passed.
        return AGENTS[RANDOM.nextInt(AGENTS.length)];
    }
}
