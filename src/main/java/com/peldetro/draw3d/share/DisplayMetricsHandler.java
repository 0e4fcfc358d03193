package com.peldetro.draw3d.share;

import android.content.res.Resources;

public class DisplayMetricsHandler {

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Side of an app's icon in the Draw More list, in pixels: a fifth of the screen width. */
    public static int imageWidthCalc() {
        return getScreenWidth() / 5;
    }
}
