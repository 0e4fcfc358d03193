package com.peldetro.draw3d.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the step pages and the drawing. While zoom is on, two fingers pinch-zoom its content and
 * one finger pans the zoomed content; a finger on unzoomed content swipes the pages. While zoom
 * is off touches go to its children.
 */
public class Zoom extends FrameLayout {
    private static final float MAX_SCALE = 5f;
    private final ScaleGestureDetector scaleDetector;
    private boolean is_zoom;
    private float scale = 1f;
    private float lastX, lastY;

    public Zoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setScaleX(scale);
                    getChildAt(i).setScaleY(scale);
                }
                return true;
            }
        });
    }

    public void setIs_zoom(boolean is_zoom) {
        this.is_zoom = is_zoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Two fingers zoom; one finger pans only zoomed-in content, else it swipes the pages.
        return is_zoom && (event.getPointerCount() > 1 || scale > 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!is_zoom) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        int last = event.getPointerCount() - 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.setTranslationX(child.getTranslationX() + event.getX() - lastX);
                        child.setTranslationY(child.getTranslationY() + event.getY() - lastY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on panning from the finger that stays down.
                last = event.getActionIndex() == last ? last - 1 : last;
                break;
        }
        lastX = event.getX(last);
        lastY = event.getY(last);
        return true;
    }
}
