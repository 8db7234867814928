package io.ionic.starter.js.ThirdPart.SilentLiveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the camera preview outside a mask whose shape the subclass builds, and outlines the mask.
 */
public abstract class AbstractOverlayView extends View {

    private final Path maskPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractOverlayView(Context context) {
        this(context, null);
    }

    public AbstractOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);
    }

    /** Adds the mask's outline for a view of this size to the path. */
    protected abstract void buildPath(Path path, int width, int height);

    /** The mask's bounds in this view's coordinates. */
    public abstract Rect getMaskBounds();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // buildPath adds to the path, so the reset comes first; without it every resize would
        // stack a new outline on the old one.
        maskPath.reset();
        buildPath(maskPath, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is clipped out before the fill, so only the preview around it is dimmed; save
        // and restore keep that clip off the border drawn next.
        canvas.save();
        canvas.clipOutPath(maskPath);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawPath(maskPath, borderPaint);
    }
}
