package com.peldetro.draw3d.model;

import java.util.ArrayList;

/**
 * The lessons of one app, as the content API sends them.
 */
public class ImageObject {
    public ArrayList<dataobj> data;

    /** One lesson. */
    public static class dataobj {
        public String category;
        public String thumb_image;
        /** Difficulty: "easy", "medium" or "hard". */
        public String type;
        public ArrayList<stepobj> steps;

        public static class stepobj {
            public ArrayList<imageobj> images;

            public static class imageobj {
                public String image;
            }
        }
    }
}
