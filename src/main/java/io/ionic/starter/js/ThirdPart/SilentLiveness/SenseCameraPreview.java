/*
 * Hosts a SurfaceView and starts a SenseCamera on its surface once start has been called and the
 * surface exists. start records the camera and the request and tries at once; otherwise
 * surfaceCreated does it later. stop cancels a pending request and stops the preview, release
 * drops the camera, and convertViewRectToPicture scales view rectangles into the camera picture.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows a SenseCamera's preview. start may come before the surface exists: the camera then
 * starts once it does, and a failure at that point is reported to the StartListener.
 */
public class SenseCameraPreview extends FrameLayout implements SurfaceHolder.Callback {

    public interface StartListener {
        void onFail();
    }

    private final SurfaceView surfaceView;
    private StartListener startListener;
    private SenseCamera camera;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public SenseCameraPreview(Context context) {
        this(context, null);
    }

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStartListener(StartListener listener) {
        this.startListener = listener;
    }

    public void start(SenseCamera camera) throws IOException {
        this.camera = camera;
        startRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && camera != null) {
            camera.start(surfaceView.getHolder());
            // Cleared only after camera.start returns, so a start that threw stays pending and is
            // tried again on the next surfaceCreated.
            startRequested = false;
        }
    }

    public void stop() {
        startRequested = false;
        if (camera != null) {
            camera.stop();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Maps a rectangle on this view to the same part of the upright camera picture.
     */
    public Rect convertViewRectToPicture(Rect rect) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) {
            return new Rect(rect);
        }
        Size size = camera.getPreviewSize();
        // At 90 or 270 degrees the upright picture swaps the preview's sides: a 640x480 preview
        // becomes 480x640, and on a 1080x1440 view both scales are about 0.444, so a left edge of
        // 270 maps to 120.
        boolean turned = camera.getRotationDegrees() % 180 != 0;
        float pictureWidth = turned ? size.getHeight() : size.getWidth();
        float pictureHeight = turned ? size.getWidth() : size.getHeight();
        float scaleX = pictureWidth / getWidth();
        float scaleY = pictureHeight / getHeight();
        return new Rect(Math.round(rect.left * scaleX), Math.round(rect.top * scaleY),
                Math.round(rect.right * scaleX), Math.round(rect.bottom * scaleY));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            startIfReady();
        } catch (IOException | RuntimeException e) {
            // A start failure here has no caller to throw to, so the listener hears of it; with no
            // listener set nothing is reported.
            if (startListener != null) {
                startListener.onFail();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera keeps running until stop or release is called.
        surfaceAvailable = false;
    }
}
