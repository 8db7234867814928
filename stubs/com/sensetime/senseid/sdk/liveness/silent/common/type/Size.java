package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for the SenseTime silent liveness SDK's frame size.
 */
public class Size {

    public Size(int width, int height) {
    }
}
