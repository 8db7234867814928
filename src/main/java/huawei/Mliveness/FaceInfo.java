/*
 * Holds one detected face as a box (left, top, right, bottom), the image it came from and its yaw,
 * pitch and roll angles, all as public mutable fields.
 */
package huawei.Mliveness;

public class FaceInfo{
    /**
     * The image data is copied field by field into a new ImageData. The buffer reference is
     * shared, not copied.
     */
    public FaceInfo(int left, int top, int right, int bottom, ImageData data, float yaw, float pitch, float roll) {
        // The data argument must not be null, because its fields are read below.
        this.left  = left;
        this.top   = top;
        this.right = right;
        this.bottom= bottom;
        this.data = new ImageData();
        this.data.buffer = data.buffer;
        this.data.width  = data.width;
        this.data.height = data.height;
        this.data.rotation= data.rotation;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * Every field is zeroed and data is left null, so callers must check data before reading it.
     */
    public FaceInfo() {
        this.left  = 0;
        this.top   = 0;
        this.right = 0;
        this.bottom= 0;
        this.data = null;
        this.yaw = 0.0f;
        this.pitch = 0.0f;
        this.roll = 0.0f;
    }

    public int left;
    public int top;
    public int right;
    public int bottom;
    public ImageData data;
    public float yaw;
    public float pitch;
    public float roll;
}
