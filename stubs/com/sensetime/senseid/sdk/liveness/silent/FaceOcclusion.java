package com.sensetime.senseid.sdk.liveness.silent;

/**
 * Stand-in for the SenseTime silent liveness SDK's occlusion report: one status per face part,
 * 2 meaning that part is covered.
 */
public class FaceOcclusion {

    public static final int OCCLUDED = 2;

    private final int browOcclusionStatus;
    private final int eyeOcclusionStatus;
    private final int noseOcclusionStatus;
    private final int mouthOcclusionStatus;

    public FaceOcclusion(int browOcclusionStatus, int eyeOcclusionStatus, int noseOcclusionStatus,
            int mouthOcclusionStatus) {
        this.browOcclusionStatus = browOcclusionStatus;
        this.eyeOcclusionStatus = eyeOcclusionStatus;
        this.noseOcclusionStatus = noseOcclusionStatus;
        this.mouthOcclusionStatus = mouthOcclusionStatus;
    }

    /** True when any part is covered. */
    public boolean isOcclusion() {
        return browOcclusionStatus == OCCLUDED || eyeOcclusionStatus == OCCLUDED
                || noseOcclusionStatus == OCCLUDED || mouthOcclusionStatus == OCCLUDED;
    }

    public int getBrowOcclusionStatus() {
        return browOcclusionStatus;
    }

    public int getEyeOcclusionStatus() {
        return eyeOcclusionStatus;
    }

    public int getNoseOcclusionStatus() {
        return noseOcclusionStatus;
    }

    public int getMouthOcclusionStatus() {
        return mouthOcclusionStatus;
    }
}
