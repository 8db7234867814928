package huawei.Mliveness;

/**
 * Stand-in for the native liveness engine (not rebuilt here; it needs no model). Its answers are
 * computed from the frame's brightness plane: the face is the part that stands out from the
 * frame's mean brightness by more than the frame's contrast (standard deviation), its angles come
 * from that part's position and spread, and a capture ends after three good frames in a row.
 */
public final class Livenessing {

    /** Contrast below this: a flat frame, no face. */
    private static final double MIN_FACE_CONTRAST = 12;
    /** Contrast at or above this at the end: a live face rather than a flat copy of one. */
    private static final double MIN_LIVE_CONTRAST = 24;
    private static final int GOOD_FRAMES_TO_END = 3;

    private static int goodFrames;

    private Livenessing() {
    }

    /** 0: ready. */
    public static int initialize(byte[] landmarkModel, byte[] networkModel, byte[] poseModel) {
        goodFrames = 0;
        return 0;
    }

    public static void release() {
        goodFrames = 0;
    }

    public static FaceInfo runDetectionPose(ImageData image) {
        Face face = new Face(image);
        return new FaceInfo(face.left, face.top, face.right, face.bottom, image, face.yaw, face.pitch, face.roll);
    }

    public static LivenessResult runLivenessDectect(ImageData image, DetectOptions options) {
        Face face = new Face(image);
        boolean isFace = face.count > 0 && face.contrast >= MIN_FACE_CONTRAST;
        float area = (float) (face.right - face.left) * (face.bottom - face.top) / (image.width * image.height);
        boolean isSmallFace = isFace && area < 0.04f;
        boolean isBigFace = isFace && area > 0.6f;
        boolean isPartFace = isFace && (face.left == 0 || face.top == 0
                || face.right == image.width || face.bottom == image.height);
        goodFrames = isFace && !isSmallFace && !isBigFace && !isPartFace ? goodFrames + 1 : 0;
        boolean isEnd = goodFrames >= GOOD_FRAMES_TO_END;
        boolean isLive = isEnd && face.contrast >= MIN_LIVE_CONTRAST;
        float score = (float) Math.min(1.0, face.contrast / 64.0);
        return new LivenessResult(isFace, isPartFace, isBigFace, isSmallFace, isLive, isEnd, image, score,
                face.yaw, face.pitch, face.roll);
    }

    /** What the brightness plane of one frame shows. */
    private static final class Face {
        double contrast;
        int count;
        int left;
        int top;
        int right;
        int bottom;
        float yaw;
        float pitch;
        float roll;

        Face(ImageData image) {
            int width = image.width;
            int height = image.height;
            int pixels = width * height;
            double sum = 0;
            double squares = 0;
            for (int i = 0; i < pixels; i++) {
                int luma = image.buffer[i] & 0xff;
                sum += luma;
                squares += (double) luma * luma;
            }
            double mean = sum / pixels;
            contrast = Math.sqrt(Math.max(0, squares / pixels - mean * mean));
            left = width;
            top = height;
            double sx = 0;
            double sy = 0;
            double sxx = 0;
            double syy = 0;
            double sxy = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (Math.abs((image.buffer[y * width + x] & 0xff) - mean) > contrast) {
                        count++;
                        left = Math.min(left, x);
                        top = Math.min(top, y);
                        right = Math.max(right, x + 1);
                        bottom = Math.max(bottom, y + 1);
                        sx += x;
                        sy += y;
                        sxx += (double) x * x;
                        syy += (double) y * y;
                        sxy += (double) x * y;
                    }
                }
            }
            if (count == 0) {
                left = 0;
                top = 0;
                return;
            }
            double cx = sx / count;
            double cy = sy / count;
            yaw = (float) ((cx / width - 0.5) * 90);
            pitch = (float) ((cy / height - 0.5) * 90);
            double muXX = sxx / count - cx * cx;
            double muYY = syy / count - cy * cy;
            double muXY = sxy / count - cx * cy;
            roll = (float) Math.toDegrees(0.5 * Math.atan2(2 * muXY, muXX - muYY));
        }
    }
}
