/*
 * Draws the liveness viewfinder as a rectangle inset 10% from every edge and reports that
 * rectangle's integer bounds. buildPath stores the rectangle in a shared field that getMaskBounds
 * reads, so the bounds reflect the last size passed to buildPath.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * SilentLivenessActivity界面的自定义视图
 *
 */
public class SilentLivenessOverlayView extends AbstractOverlayView {

    private RectF mRectF = new RectF();

    public SilentLivenessOverlayView(Context context) {
        super(context);
    }

    public SilentLivenessOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentLivenessOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildPath(Path path, int width, int height) {
        // For a 1000 by 2000 view this gives left 100, top 200, right 900 and bottom 1800.
        mRectF.set(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f);
        path.addRect(mRectF, Path.Direction.CCW);
    }

    /**
     * 返回取景框的坐标
     */
    @Override
    public Rect getMaskBounds() {
        // Each call returns a new Rect. Before buildPath has run, the field is still all zero, so
        // the bounds are empty.
        Rect rect = new Rect();
        mRectF.round(rect);
        return rect;
    }

}
