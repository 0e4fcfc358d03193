/*
 * An immutable video entry, used for both search results and favourites; every field is final and
 * set once in the constructor.
 */
package com.peldetro.draw3d.model;

/**
 * One video of a search page or of the favourites.
 */
public class Youtube_Model {
    private final String iv_thumb;
    private final String title;
    private final String video_id;
    private final String video_link;
    private final String description;

    /**
     * All five arguments are Strings, so swapping two of them still compiles and silently
     * mislabels the video; keep this order.
     */
    public Youtube_Model(String iv_thumb, String title, String video_id, String video_link, String description) {
        this.iv_thumb = iv_thumb;
        this.title = title;
        this.video_id = video_id;
        this.video_link = video_link;
        this.description = description;
    }

    public String getIv_thumb() {
        return iv_thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_link() {
        return video_link;
    }

    public String getDescription() {
        return description;
    }
}
