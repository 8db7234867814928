package io.ionic.starter.js.ThirdPart.SilentLiveness;

import android.app.Activity;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * Result codes that the liveness screen hands back to its caller.
 */
final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * RESULT_OK for OK; every other code gets a result code of its own in the form n << 8 |
     * RESULT_FIRST_USER, above CANCEL_INITIATIVE (n = 1), so none is RESULT_CANCELED or one of
     * the screen's own codes 2 and 3.
     */
    static int convertResultCode(ResultCode resultCode) {
        if (resultCode == ResultCode.OK) {
            return Activity.RESULT_OK;
        }
        // With RESULT_FIRST_USER = 1, ordinal 0 gives 2 << 8 | 1 = 513 and ordinal 1 gives 3 << 8
        // | 1 = 769.
        return (resultCode.ordinal() + 2) << 8 | Activity.RESULT_FIRST_USER;
    }
}
