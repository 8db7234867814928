/*
 * Base activity for a front-camera silent liveness check built on SilentLivenessApi. onCreate
 * styles the status bar and stops with result 2 if camera or storage permission is missing.
 * Otherwise it binds the layout's views, builds the camera and copies the license and five model
 * files out of assets. onResume starts the preview and makes this activity the frame callback,
 * while onPreviewFrame and reBegin are left to subclasses. onPause releases the SDK and camera and
 * always ends in finish, so the screen never outlives a pause. Outcomes reach the caller through
 * setResult codes and the extra keys declared here.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;

import io.ionic.starter.js.R;
import io.ionic.starter.js.ThirdPart.SilentLiveness.util.ToastUtil;
import io.ionic.starter.js.ThirdPart.SilentLiveness.view.AbstractOverlayView;

import java.io.File;
import java.util.List;

abstract class AbstractSilentLivenessActivity extends Activity implements Camera.PreviewCallback,
        SenseCameraPreview.StartListener {

    /**
     * 错误码
     */
    public static final String RESULT_SDK_ERROR_CODE = "result_sdk_error_code";

    /**
     * 业务逻辑错误码
     */
    public static final String RESULT_DEAL_ERROR_INNER = "result_deal_error_inner";

    /**
     * 活体验证结果结果信息pb
     */
    public static final String RESULT_INFO = "result_info";

    /**
     * 云端内部错误
     */
    public static final String RESULT_CLOUD_INTERNAL_ERROR = "result_cloud_internal_error";

    /**
     * 活体验证照片
     */
    public static final String RESULT_IMAGE_KEY = "result_image_key";

    /**
     * 人脸框
     */
    public static final String RESULT_FACE_RECT = "result_face_rect";

    /**
     * 主动取消
     */
    public static final int CANCEL_INITIATIVE = 0x101;

    /**
     * 相机预览控件
     */
    protected SenseCameraPreview mCameraPreviewView = null;

    /**
     * 相机辅助ui绘制类
     */
    protected AbstractOverlayView mOverlayView = null;

    /**
     * 加载界面
     */
    protected View mLoadingView = null;

    /**
     * 提示信息
     */
    protected TextView mTipsView = null;

    /**
     * 相机
     */
    protected SenseCamera mSenseCamera;

    /**
     * 标记是否开始输入数据
     */
    protected boolean mStartInputData = false;

    /**
     * 调用主动取消方法标记
     */
    protected boolean mIsCanceled = true;

    /**
     * Asset names that onCreate copies one by one, under the same name, into
     * getExternalFilesDir("assets"); adding a file means adding both a constant and a copy call
     * there.
     */
    protected static final String LICENSE_FILE_NAME = "SenseID_Liveness_Silent.lic";

    /**
     * The five model files, in the order onCreate copies them; getErrorNotice has separate
     * messages for a missing detection, alignment, frame-selector or anti-spoofing model.
     */
    protected static final String DETECTION_MODEL_FILE_NAME = "M_Detect_Hunter_SmallFace.model";
    protected static final String ALIGNMENT_MODEL_FILE_NAME = "M_Align_occlusion.model";
    protected static final String QUALITY_MODEL_FILE_NAME = "M_Face_Quality.model";
    protected static final String FRAME_SELECTOR_MODEL_FILE_NAME = "M_Liveness_Cnn_half.model";
    protected static final String ANTI_SPOOFING_MODEL_FILE_NAME = "M_Liveness_Antispoofing.model";

    /**
     * 重新开始
     * @param result ResultCode 错误码
     */
    abstract void reBegin(ResultCode result);

    /**
     * The permission check comes after the window styling but before setContentView, so a refused
     * permission finishes the screen before any view or camera exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On 5.0 and later the status bar turns transparent and content is laid out full-screen
        // behind it with a stable layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //设置系统UI元素的可见性
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // From 6.0 the translucent navigation flag is cleared as well, and the status bar stays
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // A missing CAMERA or WRITE_EXTERNAL_STORAGE grant ends here: result code 2 with
        // RESULT_DEAL_ERROR_INNER true, a toast, finish and an early return, so mCameraPreviewView
        // and mSenseCamera stay null.
        if (!checkPermission(Manifest.permission.CAMERA, Manifest.permission
                .WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_DEAL_ERROR_INNER, true);
            showError(getString(R.string.common_silent_no_permissions));
            setResult(2, intent);
            finish();
            return;
        }
        setContentView(R.layout.common_activity_liveness_silent);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.common_silent_liveness));
        // The back arrow reports RESULT_CANCELED and finishes; onPause then releases the camera.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mTipsView = findViewById(R.id.tips);
        mTipsView.setText(R.string.common_tracking_missed);

        mLoadingView = findViewById(R.id.img_loading);
        mTipsView.setText(R.string.common_tracking_missed);
        mOverlayView = findViewById(R.id.overlay_silent);
        mCameraPreviewView = findViewById(R.id.camera_preview);
        // Registers this activity so the preview can call back into onFail.
        mCameraPreviewView.setStartListener(this);
        // Front camera with a requested 640x480 preview; it is only built here and is handed to
        // the preview in onResume.
        mSenseCamera = new SenseCamera.Builder(this).setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setRequestedPreviewSize(640, 480)
                .build();
        // App-specific external directory named "assets"; the six copies run on the main thread
        // each time the activity is created.
        File externalFilesDir = this.getExternalFilesDir("assets");
        FileUtil.copyAssetsToFile(this, LICENSE_FILE_NAME,
                new File(externalFilesDir, LICENSE_FILE_NAME).getAbsolutePath());
        FileUtil.copyAssetsToFile(this, DETECTION_MODEL_FILE_NAME,
                new File(externalFilesDir, DETECTION_MODEL_FILE_NAME).getAbsolutePath());
        FileUtil.copyAssetsToFile(this, ALIGNMENT_MODEL_FILE_NAME,
                new File(externalFilesDir, ALIGNMENT_MODEL_FILE_NAME).getAbsolutePath());
        FileUtil.copyAssetsToFile(this, QUALITY_MODEL_FILE_NAME,
                new File(externalFilesDir, QUALITY_MODEL_FILE_NAME).getAbsolutePath());
        FileUtil.copyAssetsToFile(this, FRAME_SELECTOR_MODEL_FILE_NAME,
                new File(externalFilesDir, FRAME_SELECTOR_MODEL_FILE_NAME).getAbsolutePath());
        FileUtil.copyAssetsToFile(this, ANTI_SPOOFING_MODEL_FILE_NAME,
                new File(externalFilesDir, ANTI_SPOOFING_MODEL_FILE_NAME).getAbsolutePath());
    }

    /**
     * The preview is started first and the frame callback set after it; an exception in either
     * step returns result 3 with no extras and finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCameraPreviewView.start(mSenseCamera);
            mSenseCamera.setOnPreviewFrameCallback(this);
        } catch (Exception e) {
            // Same code 3 as onFail, but without RESULT_DEAL_ERROR_INNER, so a caller can tell the
            // two apart only by that extra.
            setResult(3);
            finish();
        }
    }

    /**
     * Tears down in this order: stop frame input, hide the loading view, release the liveness SDK,
     * then stop and release the preview; afterwards the screen reports a result and finishes, so
     * returning to it needs a fresh launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class sets this flag back to true.
        mStartInputData = false;
        if (null != mLoadingView) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
        SilentLivenessApi.release();
        mCameraPreviewView.stop();
        mCameraPreviewView.release();
        // mIsCanceled starts true, so unless a subclass clears it first, the first pause reports
        // CANCEL_INITIATIVE (0x101, which is 257); clearing it here makes that report happen at
        // most once per instance.
        if (mIsCanceled) {
            mIsCanceled = false;
            setResult(CANCEL_INITIATIVE);
        }
        // Avoids calling finish again when the pause was itself caused by finish.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * StartListener callback: marks the failure as internal with RESULT_DEAL_ERROR_INNER, returns
     * code 3 and finishes unless already finishing.
     */
    @Override
    public void onFail() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_DEAL_ERROR_INNER, true);
        setResult(3, intent);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 检查权限
     * @param permissions String
     * @return boolean true 授权 false 未授权
     */
    protected boolean checkPermission(String... permissions) {
        // Null or empty input means there is nothing to ask for, so it passes.
        if (null == permissions || permissions.length < 1) {
            return true;
        }
        // Before 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first ungranted permission; for example, CAMERA granted and
        // WRITE_EXTERNAL_STORAGE denied gives false on the second pass.
        for (String per : permissions) {
            int result = checkSelfPermission(per);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 错误信息
     * @param errorMessage String
     */
    protected void showError(final String errorMessage) {
        // Posted to the UI thread so it can be called from non-UI callbacks; a null or empty
        // message shows no toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.show(AbstractSilentLivenessActivity.this,
                            errorMessage);
                }
            }
        });
    }

    /**
     * 获取错误原因
     * @param result ResultCode
     */
    protected String getErrorNotice(ResultCode result) {
        // Maps SDK result codes to localized messages. Several codes share one message: both API
        // key errors, and DETECT_FAIL with HACK. Any code not listed returns null, which showError
        // then ignores without a toast.
        String errorDesc = null;
        switch (result) {
            case STID_E_CALL_API_IN_WRONG_STATE:
                errorDesc = getResources().getString(R.string.common_silent_error_wrong_state);
                break;
            case STID_E_CAPABILITY_NOT_SUPPORTED:
                errorDesc = getResources().getString(R.string.common_silent_error_capability_not_support);
                break;
            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                errorDesc = getResources().getString(R.string.common_silent_error_platform_not_support);
                break;
            case STID_E_LICENSE_INVALID:
                errorDesc = getResources().getString(R.string.common_silent_error_check_license_fail);
                break;
            case STID_E_MODEL_INVALID:
                errorDesc = getResources().getString(R.string.common_silent_error_check_model_fail);
                break;
            case STID_E_MODEL_EXPIRE:
                errorDesc = getResources().getString(R.string.common_silent_error_model_expire);
                break;
            case STID_E_LICENSE_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_license_file_not_found);
                break;
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                errorDesc = getResources().getString(R.string.common_silent_error_license_package_name_mismatch);
                break;
            case STID_E_LICENSE_EXPIRE:
                errorDesc = getResources().getString(R.string.common_silent_error_license_expire);
                break;
            case STID_E_MODEL_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_model_file_not_found);
                break;
            case STID_E_API_KEY_SECRET_NULL:
            case STID_E_API_KEY_INVALID:
                errorDesc = getResources().getString(R.string.common_silent_error_api_key_secret);
                break;
            case STID_E_TIMEOUT:
                errorDesc = getResources().getString(R.string.common_silent_error_error_time_out);
                break;
            case STID_E_SERVER_ACCESS:
                errorDesc = getResources().getString(R.string.common_silent_error_error_server);
                break;
            case STID_E_CHECK_CONFIG_FAIL:
                errorDesc = getResources().getString(R.string.common_silent_error_check_config_fail);
                break;
            case STID_E_NOFACE_DETECTED:
                errorDesc = getResources().getString(R.string.common_silent_error_action_over);
                break;
            case STID_E_DETECT_FAIL:
            case STID_E_HACK:
                errorDesc = getResources().getString(R.string.common_silent_error_interactive_detection_fail);
                break;
            case STID_E_SERVER_TIMEOUT:
                errorDesc = getResources().getString(R.string.common_silent_error_server_timeout);
                break;
            case STID_E_FACE_COVERED:
                errorDesc = getResources().getString(R.string.common_silent_error_face_covered);
                break;
            case STID_E_INVALID_ARGUMENTS:
                errorDesc = getResources().getString(R.string.common_silent_error_invalid_arguments);
                break;
            case STID_E_DETECTION_MODEL_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_detection_model_not_found);
                break;
            case STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_alignment_model_not_found);
                break;
            case STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_frame_select_model_not_found);
                break;
            case STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND:
                errorDesc = getResources().getString(R.string.common_silent_error_anti_spoofing_model_not_found);
                break;
            default:
        }
        return errorDesc;
    }

    /**
     * 保存数据到本地
     * @param protobuf byte[]
     * @param imgs List
     */
    protected void saveDataToFile(byte[] protobuf, List<byte[]> imgs) {
        // Writes the protobuf to protobuf/silent_liveness_result_protobuf in the app's external
        // files when it has bytes; a null or empty array skips the write.
        if (null != protobuf && protobuf.length > 0) {
            File externalFilesDir = this.getExternalFilesDir("protobuf");
            FileUtil.saveDataToFile(protobuf,
                    new File(externalFilesDir, "silent_liveness_result_protobuf").getAbsolutePath());
        }
        // Only the first image is decoded and saved, as images/silent_liveness_image, and any
        // further images in the list are ignored; each call uses the same fixed paths.
        if (null != imgs && !imgs.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgs.get(0), 0, imgs.get(0).length);
            File externalFilesDir = this.getExternalFilesDir("images");
            ImageUtil.saveBitmapToFile(bitmap,
                    new File(externalFilesDir, "silent_liveness_image").getAbsolutePath());
        }
    }

}
