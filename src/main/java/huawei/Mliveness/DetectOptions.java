package huawei.Mliveness;

/**
 * Options for one liveness detection call; type is the detection type from the options parcel.
 */
public class DetectOptions {
    /**
     * The value is stored as given; nothing here checks its range.
     */
    public int type;

    public DetectOptions(int type) {
        this.type = type;
    }
}
