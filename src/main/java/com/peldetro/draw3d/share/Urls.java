package com.peldetro.draw3d.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server addresses. Each is built from a setting: the JVM system properties draw3d.api (the
 * content API) and draw3d.youtube (the YouTube Data API), which default to the real servers.
 */
public class Urls {
    public static final String API_URL = System.getProperty("draw3d.api", "http://ads.example/art_work/api/");
    public static final String YOUTUBE_URL = System.getProperty("draw3d.youtube", "https://www.googleapis.com/youtube/v3/");

    /** The list of other apps with their lessons (Draw More). */
    public static final String DRAW_MORE_URL = API_URL + "Applications";
    /** The video search key and the category titles to search for. */
    public static final String KEY_URL = API_URL + "key";
    /** Videos asked for per page. */
    public static final int VIDEOS_PER_PAGE = 10;

    /**
     * One page of the video search for a title, in the given order (relevance, viewCount, date
     * or rating); an empty page token asks for the first page.
     */
    public static String videoSearch(String title, String key, String order, String pageToken) {
        try {
            return YOUTUBE_URL + "search?part=snippet&type=video&maxResults=" + VIDEOS_PER_PAGE
                    + "&q=" + URLEncoder.encode(title, "UTF-8") + "&order=" + order
                    + "&pageToken=" + URLEncoder.encode(pageToken, "UTF-8") + "&key=" + URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
