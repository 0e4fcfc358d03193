/*
 * Keeps finished strokes as path and paint pairs in paths, moves the newest to undonePaths on undo
 * and back on redo, and empties undonePaths whenever a new stroke ends. Touch events grow the
 * stroke in progress in currentPath, which onDraw paints above the finished ones. Each stroke's
 * paint is built when the finger goes down, so later colour, size or mode changes affect only
 * strokes begun afterwards. Undo, redo, erase and a finished stroke all go through changed, which
 * redraws and tells the listener.
 */
package com.peldetro.draw3d.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.listeners.OnDrawChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent drawing surface over a lesson's step: each touch stroke becomes a path, drawn with
 * the pen (mode 0) or the eraser (mode 1), and can be undone, redone or erased all at once.
 */
public class PaintView extends View {
    /**
     * Finished strokes in drawing order; an eraser stroke clears only pixels of strokes drawn
     * before it in this list.
     */
    private final ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    /**
     * Redo stack with the latest undone stroke at the end: strokes A, B, C undone twice leave
     * paths [A] and this [C, B], and one redo restores B.
     */
    private final ArrayList<Pair<Path, Paint>> undonePaths = new ArrayList<>();
    private Path currentPath;
    private Paint currentPaint;
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    private int strokeColor = Color.BLACK;
    private int mode = 0;
    private int penSize = 15;
    private int eraserSize = 15;
    private OnDrawChangedListener onDrawChangedListener;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        onDrawChangedListener = listener;
    }

    /** Colour of the next pen strokes, alpha included. */
    public void setStrokeColor(int argb) {
        strokeColor = argb;
    }

    /** 0 draws with the pen, 1 erases. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Stroke width of the pen (mode 0) or of the eraser (mode 1). */
    public void setSize(int size, int mode) {
        if (mode == 0) {
            penSize = size;
        } else {
            eraserSize = size;
        }
    }

    /**
     * Returns the live list, so changes a caller makes to it change the drawing.
     */
    public List<Pair<Path, Paint>> getPaths() {
        return paths;
    }

    public int getUndoneCount() {
        return undonePaths.size();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            changed();
        }
    }

    /** Clears the whole drawing, and what could be redone. */
    public void erase() {
        paths.clear();
        undonePaths.clear();
        changed();
    }

    /** The drawing alone on a transparent background, or null when nothing is drawn. */
    public Bitmap getBitmapTransparent() {
        if (paths.isEmpty()) {
            return null;
        }
        // Bitmap.createBitmap rejects a zero width or height, which a view not yet laid out
        // reports, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawPaths(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A layer of its own, so that the eraser clears strokes and not what lies beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawPaths(canvas);
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        canvas.restoreToCount(layer);
    }

    private void drawPaths(Canvas canvas) {
        for (Pair<Path, Paint> path : paths) {
            canvas.drawPath(path.first, path.second);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so a disabled view lets it go on to its
        // parent.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                currentPaint = newPaint();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Smooths the stroke: the previous point is the control point and the midpoint
                    // to the new point is the end, so segments meet at midpoints; e.g. last (0, 0)
                    // and now (10, 4) curve to (5, 2).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // Curves stop at midpoints, so this line reaches the point where the finger
                    // lifted.
                    currentPath.lineTo(x, y);
                    paths.add(new Pair<>(currentPath, currentPaint));
                    // A new stroke ends the redo history.
                    undonePaths.clear();
                    currentPath = null;
                    ImageGallery.iv_save.setEnabled(true);
                    ImageGallery.iv_restart_draw.setEnabled(true);
                    changed();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the stroke without keeping it.
                currentPath = null;
                break;
        }
        // Stored after every action, so the first move after a down uses the down point as its
        // control point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mode == 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(penSize);
        } else {
            // CLEAR makes the stroke's pixels transparent in whatever it is drawn onto, the layer
            // opened in onDraw or the bitmap of getBitmapTransparent; no colour is set.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserSize);
        }
        return paint;
    }

    private void changed() {
        invalidate();
        if (onDrawChangedListener != null) {
            onDrawChangedListener.onDrawChanged();
        }
    }
}
