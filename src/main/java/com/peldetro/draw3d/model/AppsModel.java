/*
 * Holds one entry of the other-apps list. Name, icon and link are public fields; the rest are
 * reached through accessors. api holds the address of that app's lessons.
 */
package com.peldetro.draw3d.model;

/**
 * Another app of the app list, with the address of its lessons.
 */
public class AppsModel {
    public String name;
    public String icon;
    /**
     * link has a setter but no getter, so readers use the public field.
     */
    public String link;
    /**
     * The field name is capitalised as it stands; getPackage and setPackage reach it.
     */
    private String Package;
    private String short_description;
    private String title;
    private String api;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPackage() {
        return Package;
    }

    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
