package com.peldetro.draw3d.model;

import java.util.ArrayList;

/**
 * One row of a lesson list.
 */
public class common {
    public String category;
    public String thumb_image;
    /** The difficulty of a lesson, or the store link of an app row. */
    public String type;
    /** "1" a lesson, "2" another app, "3" a title row. */
    public String row_type;
    public ArrayList<ImageObject.dataobj.stepobj> steps;
}
