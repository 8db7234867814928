/*
 * Carries one detection outcome: flags for face presence, partial face, too big, too small,
 * liveness and end of detection, plus the image, a score and the face angles. All fields are
 * public and mutable.
 */
package huawei.Mliveness;

public class LivenessResult{
    /**
     * The data argument must not be null, because its fields are read when the image is copied.
     */
    public LivenessResult(boolean isFace, boolean isPartFace, boolean isBigFace, boolean isSmallFace, boolean isLive, boolean isEnd, ImageData data, float score, float yaw, float pitch, float roll) {
        this.isFace = isFace;
        this.isPartFace = isPartFace;
        this.isBigFace = isBigFace;
        this.isSmallFace = isSmallFace;
        this.isLive = isLive;
        this.isEnd = isEnd;
        // this.data is a new ImageData written field by field; the buffer array is shared with
        // the argument.
        this.data = new ImageData();
        this.data.buffer = data.buffer;
        this.data.width  = data.width;
        this.data.height = data.height;
        this.data.rotation= data.rotation;
        this.score = score;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * All flags are false, the numbers are zero and data is null, so readers must check data
     * before using the image.
     */
    public LivenessResult() {
        this.isFace = false;
        this.isPartFace = false;
        this.isBigFace = false;
        this.isSmallFace = false;
        this.isLive = false;
        this.isEnd = false;
        this.data = null;
        this.score = 0.0f;
        this.yaw = 0.0f;
        this.pitch = 0.0f;
        this.roll = 0.0f;
    }

    public boolean isFace;
    public boolean isPartFace;
    public boolean isBigFace;
    public boolean isSmallFace;
    public boolean isLive;
    public boolean isEnd;
    public ImageData data;
    public float score;
    public float yaw;
    public float pitch;
    public float roll;
}
