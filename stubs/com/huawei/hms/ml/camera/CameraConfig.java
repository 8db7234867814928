package com.huawei.hms.ml.camera;

import android.graphics.Point;

/**
 * Stand-in for the HMS ML camera settings: which camera, how the preview turns on screen, and
 * the preview size wanted.
 */
public class CameraConfig {

    final int cameraFacing;
    final int cameraOrientation;
    final Point cameraExpectSize;
    final boolean recordingHint;

    private CameraConfig(Factory factory) {
        this.cameraFacing = factory.cameraFacing;
        this.cameraOrientation = factory.cameraOrientation;
        this.cameraExpectSize = factory.cameraExpectSize;
        this.recordingHint = factory.recordingHint;
    }

    public static class Factory {
        private int cameraFacing;
        private int cameraOrientation;
        private Point cameraExpectSize = new Point(640, 480);
        private boolean recordingHint;

        public Factory setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        /** Kept for the caller; this camera has one mode, preview frames. */
        public Factory setCameraMode(int cameraMode) {
            return this;
        }

        /** Degrees the preview turns on screen. */
        public Factory setCameraOrientation(int cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }

        public Factory setCameraExpectSize(Point cameraExpectSize) {
            this.cameraExpectSize = cameraExpectSize;
            return this;
        }

        public Factory setRecordingHint(boolean recordingHint) {
            this.recordingHint = recordingHint;
            return this;
        }

        public CameraConfig create() {
            return new CameraConfig(this);
        }
    }
}
