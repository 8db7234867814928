/*
 * Base screen for a silent liveness check. onCreate makes the status bar transparent and checks
 * camera and storage permissions. It then copies the license and five model files from the app's
 * assets into its external "assets" directory, binds the views and builds the camera. onResume
 * starts the preview with that camera and registers the activity for preview frames, while onPause
 * releases the liveness SDK and the preview and then finishes the activity. Failures end the
 * activity with result code 2 (permissions) or 3 (camera start or onFail), and a cancel ends it
 * with CANCEL_INITIATIVE. Subclasses implement reBegin and can use getErrorNotice and
 * saveDataToFile to turn SDK result codes into messages and keep results on disk.
 */
package com.ixrotec.live;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;

import java.io.File;
import java.util.List;

/**
 * 静默活体检测Activity抽象类，用于展示相机预览界面，处理用户业务逻辑
 */
public abstract class Result extends Activity implements Camera.PreviewCallback,
        SenseCameraPreview.StartListener {

    /**
     * 相机对象
     */
    protected SenseCamera mSenseCamera;

    /**
     * 请求权限标志
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10086;
    /**
     * 相机权限标志
     */
    private int mCameraPermission = DENIED;
    /**
     * 写文件权限标志
     */
    private int mWritePermission = DENIED;
    /**
     * 权限被禁止状态码
     */
    public static final int DENIED = 0;
    /**
     * 权限被允许状态码
     */
    public static final int GRANTED = 1;

    /**
     * 用户中途取消
     */
    public static final int CANCEL_INITIATIVE = 1 << 8 | Activity.RESULT_FIRST_USER;


    /**
     * 授权文件名
     */
    protected static final String LICENSE_FILE_NAME = "SenseID_Liveness_Silent.lic";
    /**
     * DETECTION模型文件名
     */
    protected static final String DETECTION_MODEL_FILE_NAME = "M_Detect_Hunter_SmallFace.model";
    /**
     * ALIGNMENT模型文件名
     */
    protected static final String ALIGNMENT_MODEL_FILE_NAME = "M_Align_occlusion.model";
    /**
     * QUALITY模型文件名
     */
    protected static final String QUALITY_MODEL_FILE_NAME = "M_Face_Quality.model";
    /**
     * FRAME_SELECTOR模型文件名
     */
    protected static final String FRAME_SELECTOR_MODEL_FILE_NAME = "M_Liveness_Cnn_half.model";
    /**
     * ANTI_SPOOFING模型文件名
     */
    protected static final String ANTI_SPOOFING_MODEL_FILE_NAME = "M_Liveness_Antispoofing.model";

    /**
     * 加载中View
     */
    protected View mLoadingView = null;

    protected ImageView imageView = null;
    /**
     * 提示文字View
     */
    protected TextView mTipsView = null;
    /**
     * 掩膜遮罩View
     */
    protected AbstractOverlayView mOverlayView = null;
    /**
     * 相机预览View
     */
    protected SenseCameraPreview mCameraPreviewView = null;
    /**
     * 是否开始输入数据
     */
    protected boolean mStartInputData = false;

    /**
     * 是否处于取消状态
     */
    protected boolean mIsCanceled = true;


    /**
     * 检测结果中的内部错误标志
     */
    public static final String RESULT_DEAL_ERROR_INNER = "result_deal_error_inner";

    /**
     * 检测结果中的自定义错误码
     */
    public static final String RESULT_SDK_ERROR_CODE = "result_sdk_error_code";

    /**
     * 检测结果中的云端内部错误码
     */
    public static final String RESULT_CLOUD_INTERNAL_ERROR = "result_cloud_internal_error";

    /**
     * 检测结果中的SDK信息
     */
    public static final String RESULT_INFO = "result_info";

    public static final String RESULT_IMAGE_KEY = "result_image_key";

    /**
     * 检测结果中的人脸框
     */
    public static final String RESULT_FACE_RECT = "result_face_rect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the layout flags let content extend beneath the status bar. The
        // translucent-status flag must be cleared and the bar-background flag set for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(option);
        }
        // From Marshmallow on, the same is repeated and the translucent navigation flag is also
        // cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // On failure the activity ends with result code 2 and the inner-error extra. No layout,
        // views or camera are created, so every view field stays null.
        if (!checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_DEAL_ERROR_INNER, true);
            Log.d("大约", "权限检测失败，请检查应用权限设置");
            setResult(2, intent);
            finish();
        } else {
            setContentView(MResource.getIdByName(Result.this, "layout", "activity_result"));
            // Each asset below is copied to a file of the same name under this app-specific
            // external directory.
            File assetsDir = this.getExternalFilesDir("assets");

            //copy license
            FileUtil.copyAssetsToFile(Result.this, LICENSE_FILE_NAME, new File(assetsDir, LICENSE_FILE_NAME).getAbsolutePath());
            //copy detection model
            FileUtil.copyAssetsToFile(Result.this, DETECTION_MODEL_FILE_NAME, new File(assetsDir, DETECTION_MODEL_FILE_NAME).getAbsolutePath());
            //copy alignment model
            FileUtil.copyAssetsToFile(Result.this, ALIGNMENT_MODEL_FILE_NAME, new File(assetsDir, ALIGNMENT_MODEL_FILE_NAME).getAbsolutePath());
            //copy quality model
            FileUtil.copyAssetsToFile(Result.this, QUALITY_MODEL_FILE_NAME, new File(assetsDir, QUALITY_MODEL_FILE_NAME).getAbsolutePath());
            //copy frame selector model
            FileUtil.copyAssetsToFile(Result.this, FRAME_SELECTOR_MODEL_FILE_NAME, new File(assetsDir, FRAME_SELECTOR_MODEL_FILE_NAME).getAbsolutePath());
            //copy anti spoofing model
            FileUtil.copyAssetsToFile(Result.this, ANTI_SPOOFING_MODEL_FILE_NAME,new File(assetsDir,ANTI_SPOOFING_MODEL_FILE_NAME).getAbsolutePath());



            // View ids are resolved from resource type and name strings through
            // MResource.getIdByName rather than from compiled R constants.
            mTipsView = (TextView) findViewById(MResource.getIdByName(this, "id", "tips"));
            mTipsView.setText("请将人脸置于屏幕中央保持不动");

            mLoadingView = findViewById(MResource.getIdByName(this, "id", "img_loading"));
            mTipsView.setText("请将人脸置于屏幕中央保持不动");
            mOverlayView = (AbstractOverlayView) findViewById(MResource.getIdByName(this, "id", "overlay_silent"));
            imageView = (ImageView) findViewById(MResource.getIdByName(this, "id", "re"));
            mCameraPreviewView = (SenseCameraPreview) findViewById(MResource.getIdByName(this, "id", "camera_preview"));
            // Registers this activity so the preview can report back through onFail.
            mCameraPreviewView.setStartListener(this);

            // The camera is only configured here, with facing value 1 and a requested 640x480
            // preview size; it is started in onResume.
            mSenseCamera = new SenseCamera.Builder(this)
                    .setFacing(1)
                    .setRequestedPreviewSize(640, 480)
                    .build();
        }
    }

    /**
     * Posts to the UI thread but only logs the message, and only when it is non-empty; nothing is
     * shown to the user.
     */
    protected void showError(final String errorMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(errorMessage)) {
                    Log.d("消息", errorMessage);
                }
            }
        });
    }

    /**
     * 检测App是否开启权限
     *
     * @param permission 需要检测的敏感权限列表
     * @return 所有授权结果
     */
    protected boolean checkPermission(String... permission) {
        // Stays true when no permission is passed, or below API 23 where no runtime check is made.
        // For example, with CAMERA granted and WRITE_EXTERNAL_STORAGE denied, the loop stops at
        // the second entry and returns false.
        boolean result = true;
        if (permission != null && permission.length >= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String p : permission) {
                    if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Empty here; it receives frames because onResume registers this activity as the preview
     * callback.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is started before the frame callback is registered. Any exception ends the
        // activity with result code 3 and no extras.
        try {
            mCameraPreviewView.start(mSenseCamera);
            mSenseCamera.setOnPreviewFrameCallback(this);
        } catch (Exception e) {
            setResult(3);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStartInputData = false;

        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
        // The SDK, the preview and the camera preview resources are released on every pause.
        SilentLivenessApi.release();
        mCameraPreviewView.stop();
        mCameraPreviewView.release();
        //如果正在取消，设置resultCode为中途取消状态码
        if (mIsCanceled) {
            mIsCanceled = false;
            setResult(CANCEL_INITIATIVE);
        }
        // Every pause finishes the activity, so leaving the screen ends the check instead of
        // suspending it.
        if (!this.isFinishing()) {
            finish();
        }
    }


    @Override
    public void onFail() {
        // Sets the same inner-error extra as the permission failure, but with result code 3.
        Intent data = new Intent();
        data.putExtra(RESULT_DEAL_ERROR_INNER, true);
        setResult(3, data);
        if (!this.isFinishing()) {
            finish();
        }
    }

    /**
     * Returns null for any code not listed, including success. Two pairs of codes share one
     * message: the API key and secret errors, and detect fail and hack. A null resultCode throws
     * NullPointerException from the enum switch.
     */
    protected String getErrorNotice(ResultCode resultCode) {
        String err = null;

        switch (resultCode) {
            case STID_E_CALL_API_IN_WRONG_STATE:
                    err = "错误的方法状态调用";
                break;

            case STID_E_CAPABILITY_NOT_SUPPORTED:
                    err = "授权文件能力不支持";
                break;


            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                    err = "License不支持当前平台";
                break;
            case STID_E_LICENSE_INVALID:
                    err = "未通过授权验证";
                break;
            case STID_E_MODEL_INVALID:
                    err = "模型文件错误";
                break;
            case STID_E_MODEL_EXPIRE:
                    err = "模型文件过期";
                break;
            case STID_E_LICENSE_FILE_NOT_FOUND:
                    err = "授权文件不存在";
                break;
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                    err = "绑定包名错误";
                break;
            case STID_E_LICENSE_EXPIRE:
                    err = "授权文件过期";
                break;
            case STID_E_MODEL_FILE_NOT_FOUND:
                    err = "模型文件不存在";
                break;
            case STID_E_API_KEY_SECRET_NULL:
            case STID_E_API_KEY_INVALID:
                    err = "API_KEY 或 API_SECRET 错误";
                break;
            case STID_E_TIMEOUT:
                    err = "检测超时";
                break;
            case STID_E_SERVER_ACCESS:
                    err = "服务器访问错误";
                break;
            case STID_E_CHECK_CONFIG_FAIL:
                    err = "启动配置错误";
                break;
            case STID_E_NOFACE_DETECTED:
                    err = "动作幅度过大,请保持人脸在屏幕中央,重试一次";
                break;
            case STID_E_DETECT_FAIL:
            case STID_E_HACK:
                    err = "活体检测失败";
                break;
            case STID_E_SERVER_TIMEOUT:
                    err = "网络请求超时";
                break;
            case STID_E_FACE_COVERED:
                    err = "请调整人脸姿态，去除面部遮挡，正对屏幕重试一次";
                break;
            case STID_E_INVALID_ARGUMENTS:
                    err = "参数设置不合法";
                break;
            case STID_E_DETECTION_MODEL_FILE_NOT_FOUND:
                    err = "DETECTION模型文件不存在";
                break;
            case STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND:
                    err = "ALIGNMENT模型文件不存在";
                break;
            case STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND:
                    err = "FRAME_SELECTOR模型文件不存在";
                break;
            case STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND:
                    err = "ANTI_SPOOFING模型文件不存在";
                break;
            default:
                err = null;
        }
        return err;
    }


    /**
     * Each part is skipped when null or empty. Both output names are fixed, so each call
     * overwrites the previous files. Only the first image is decoded and saved as a bitmap.
     */
    protected void saveDataToFile(byte[] protobuf, List<byte[]> imageData) {
        if ((protobuf != null && protobuf.length > 0)) {
            File protobufFile = new File(this.getExternalFilesDir("protobuf"), "silent_liveness_result_protobuf");
            FileUtil.saveDataToFile(protobuf, protobufFile.getAbsolutePath());
        }
        if ((imageData != null && !imageData.isEmpty())) {
            Bitmap image = BitmapFactory.decodeByteArray(imageData.get(0), 0, imageData.get(0).length);
            File imageFile = new File(this.getExternalFilesDir("images"), "silent_liveness_image");
            ImageUtil.saveBitmapToFile(image, imageFile.getAbsolutePath());
        }

    }
    /**
     * Package-private abstract hook that every subclass must implement; it takes a ResultCode, the
     * same type getErrorNotice maps to text.
     */
    abstract void reBegin(ResultCode resultCode);
}
