package com.peldetro.draw3d.listeners;

/**
 * Told after each stroke, undo, redo and erase of a PaintView.
 */
public interface OnDrawChangedListener {
    void onDrawChanged();
}
