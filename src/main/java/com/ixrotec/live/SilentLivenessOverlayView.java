/*
 * Mask overlay whose path is a rectangle inset by 10 percent of the view's size on every side.
 */
package com.ixrotec.live;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import io.ionic.starter.js.ThirdPart.SilentLiveness.view.AbstractOverlayView;

public class SilentLivenessOverlayView extends AbstractOverlayView {

    private RectF mRectF = new RectF();

    public SilentLivenessOverlayView(Context context) {
        super(context);
    }

    public SilentLivenessOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentLivenessOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void buildPath(Path path, int width, int height) {
        // For example, width 1000 and height 800 give the rectangle (100, 80, 900, 720). That
        // rectangle is kept in mRectF for getMaskBounds.
        mRectF.set(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f);
        path.addRect(mRectF, Path.Direction.CCW);
    }

    @Override
    public Rect getMaskBounds() {
        // Rounds the rectangle last built by buildPath; before any build, mRectF is all zeros, so
        // the bounds are empty.
        Rect rect = new Rect();
        mRectF.round(rect);
        return rect;
    }
}
