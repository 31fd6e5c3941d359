package com.valnolix.android.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline source of image URLs, used when the network is unavailable.
 */
public class UrlDataDao {
    private static long lastItemTime = System.currentTimeMillis();

    /**
     * Always returns a new empty list, so going offline adds no images.
     */
    public static List<String> fetchData(){
        List<String> urls = new ArrayList<>();
        return urls;
    }
}
