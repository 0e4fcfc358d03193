package com.peldetro.draw3d.share;

import android.view.View;

public class AlphaHelper {

    /** Dims a view: 1 is fully shown, 0 invisible. */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
