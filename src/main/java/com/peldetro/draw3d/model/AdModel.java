/*
 * Holds one other app for the start screen's grid: its name, the picture address Glide loads, and
 * the link opened with ACTION_VIEW when its cell is tapped. All three start null until set.
 */
package com.peldetro.draw3d.model;

/**
 * Another app shown in the start screen's grid.
 */
public class AdModel {
    private String app_link;
    private String thumb_image;
    private String name;

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
