package com.huawei.hms.mlsdk.livenessdetection;

/**
 * Settings for a liveness capture. This version has nothing to set: every capture runs the same
 * way.
 */
public final class LivenessConfig {

    /**
     * This is private, so the only way to get an instance is Builder.create.
     */
    private LivenessConfig() {
    }

    public static final class Builder {
        public LivenessConfig create() {
            return new LivenessConfig();
        }
    }
}
