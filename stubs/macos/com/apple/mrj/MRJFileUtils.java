/*
 * Stand-in for Mac OS X's Apple extensions (com.apple.mrj), for tests only: Mac OS X is not here.
 * It records each URL it is asked to open instead of opening it.
 */
package com.apple.mrj;

import java.util.ArrayList;
import java.util.List;

public class MRJFileUtils {
    private static final List<String> opened = new ArrayList<String>();

    public static void openURL(String url) {
        opened.add(url);
    }

    /**
     * The URLs asked for so far, in order.
     */
    public static List<String> getOpenedURLs() {
        return opened;
    }
}
