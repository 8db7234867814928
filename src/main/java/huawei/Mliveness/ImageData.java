package huawei.Mliveness;

/**
 * A frame for the liveness engine: NV21 bytes, their size, and the rotation in degrees.
 */
public class ImageData {
    public byte[] buffer;
    public int width;
    public int height;
    /**
     * This is in degrees, unlike the frame parcel's quarter turns.
     */
    public int rotation;
}
