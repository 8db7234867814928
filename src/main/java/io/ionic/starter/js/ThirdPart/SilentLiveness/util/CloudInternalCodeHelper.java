/*
 * Maps a numeric cloud status code to a localized prompt read from the app's string resources, so
 * callers can show a message for a liveness request result. Only the listed codes have text; any
 * other code, and any call without a context, yields null, so callers must null-check before
 * displaying the result.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness.util;

import android.content.Context;

import io.ionic.starter.js.R;

/**
 * 云端返回的内部错误码，提示用户操作。这些错误码不对外暴露
 *
 */
public final class CloudInternalCodeHelper {

    /**
     * 返回云端错误码对应的提示语
     * @param context 当前上下文
     * @param code 云内部码
     * @return 当前错误码对应的提示语
     */
    public static String getCloudInternalCodeMessage(Context context, int code) {
        // Without a context no resource can be read, so null is returned before the code is looked
        // at.
        if (context == null) {
            return null;
        }
        // Each case reads one string resource. For example, code 9008 returns the daily rate limit
        // text, while 1000 returns the success text rather than an error.
        switch (code) {
            case 1000: {
                return context.getString(R.string.cloud_request_success);
            }
            case 9001: {
                return context.getString(R.string.error_api_key_missing);
            }
            case 9002: {
                return context.getString(R.string.error_api_key_invalid);
            }
            case 9003: {
                return context.getString(R.string.error_api_key_disabled);
            }
            case 9004: {
                return context.getString(R.string.error_api_key_expired);
            }
            case 9005: {
                return context.getString(R.string.error_permission_denied);
            }
            case 9006: {
                return context.getString(R.string.error_bundle_id_missing);
            }
            case 9007: {
                return context.getString(R.string.error_bundle_id_disabled);
            }
            case 9008: {
                return context.getString(R.string.error_daily_rate_limit_exceeded);
            }
            case 9009: {
                return context.getString(R.string.error_app_sign_missing);
            }
            case 9010: {
                return context.getString(R.string.error_app_sign_invalid);
            }
            case 9011: {
                return context.getString(R.string.error_signature_invalid);
            }
            case 9012: {
                return context.getString(R.string.error_bundle_id_invalid);
            }
            case 9100: {
                return context.getString(R.string.error_other_internal_error);
            }
            // Codes between the listed ones, such as 9013 or 9099, land here and give null, the
            // same result as a missing context.
            default: {
                return null;
            }
        }
    }
}
