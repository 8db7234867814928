/*
 * Runs a full-screen, portrait liveness capture screen: it opens the front camera, sizes the
 * preview box from the reported camera size, and lets LivenessController drive detection. onCreate
 * builds the camera config and wires the controller to its capture worker. The preview starts from
 * onResume when the surface already exists, or from surfaceCreated once it does; the surfaceReady
 * flag carries that state between the callbacks. Success and every failure (camera start, user
 * cancel) go to the MLLivenessCapture singleton's callback, and each of those paths finishes the
 * activity.
 */
package com.huawei.hms.mlsdk.livenessdetection;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hms.ml.camera.CameraConfig;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.livenessdetection.capture.CaptureListener;
import com.huawei.hms.mlsdk.livenessdetection.capture.CaptureWorker;
import com.huawei.hms.mlsdk.livenessdetection.util.ScreenUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Face detection activity
 */
public final class LivenessDetectActivity extends Activity implements SurfaceHolder.Callback,
        CameraManager.CameraSizeListener {
    /**
     * Static with a count of one, so the first postPreviewSize run opens it; later countDown calls
     * change nothing for the rest of the process.
     */
    private static final CountDownLatch PREVIEW_LATCH = new CountDownLatch(1);
    private static final String LOG_TAG = LivenessDetectActivity.class.getSimpleName();
    private SurfaceView previewView;

    private CameraManager cameraManager;

    private LivenessController detector;

    private RelativeLayout previewContainer;

    private FrameLayout frameLayout;

    private ImageView backButton;

    // check if the surface is already prepared
    private boolean surfaceReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SmartLog.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Portrait is locked here, yet postPreviewSize still checks for landscape when it computes
        // the scale.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Status bar colouring is only applied on Lollipop and later; translucent status must be
        // cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.mlkit_liveness_frame_color));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Keeps the display awake for as long as the capture screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mlkit_liveness_detection_layout);

        frameLayout = findViewById(R.id.fl_id);
        previewView = findViewById(R.id.IDpreview_view);
        previewContainer = findViewById(R.id.preview_container);

        backButton = findViewById(R.id.img_back);
        // The on-screen back arrow goes through onBackPressed, so it reports USER_CANCEL exactly
        // like the hardware back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // If the service is not a WindowManager, rotation stays 0 and is treated as an unrotated
        // display.
        Object windowService = getSystemService(Context.WINDOW_SERVICE);
        int rotation = 0;
        if (windowService instanceof WindowManager) {
            rotation = ((WindowManager) windowService).getDefaultDisplay().getRotation();
        }
        int degree = 0;
        // Maps the display rotation constant to degrees; ROTATION_0 and any other value fall
        // through to 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }

        //Get the rotation angle of the camera image relative to the screen
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(facing, info);
        int orientation = 0;
        // Example: a front sensor at 270 degrees with the display at 0 gives (270+0)%360 = 270,
        // and the mirror step gives (360-270)%360 = 90. A back sensor at 90 with the display at 90
        // gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (info.orientation + degree) % 360;
            orientation = (360 - orientation) % 360;  // compensate the mirror
        } else {  // back-facing
            orientation = (info.orientation - degree + 360) % 360;
        }
        CameraConfig config = new CameraConfig.Factory()
                .setCameraFacing(facing)
                .setCameraMode(2)
                .setCameraOrientation(orientation)
                .setCameraExpectSize(new Point(640, 480))
                .setRecordingHint(false)
                .create();
        cameraManager = new CameraManager(getApplicationContext(), config);
        // Registers this activity so the camera manager's size report reaches postPreviewSize.
        cameraManager.setCameraSizeListener(this);
        // Initialize the liveness controller.
        detector = new LivenessController(this, cameraManager, new CaptureListener() {
            @Override
            public void onCaptureCompleted(CaptureResult result) {
                // Copies the worker's result into the public result type and hands it to the
                // registered callback. The activity then finishes even if no callback is set.
                SmartLog.i(LOG_TAG, "onCaptureCompleted : " + result.toString());
                MLLivenessCaptureResult.Builder builder = new MLLivenessCaptureResult.Builder();
                builder.isLive = result.isLive;
                builder.bitmap = result.bitmap;
                builder.yaw = result.yaw;
                builder.roll = result.roll;
                builder.pitch = result.pitch;
                builder.score = result.score;
                MLLivenessCaptureResult captureResult = new MLLivenessCaptureResult();
                captureResult.isLive = builder.isLive;
                captureResult.bitmap = builder.bitmap;
                captureResult.score = builder.score;
                captureResult.yaw = builder.yaw;
                captureResult.pitch = builder.pitch;
                captureResult.roll = builder.roll;
                MLLivenessCapture capture = MLLivenessCapture.getInstance();
                if (capture.callback != null) {
                    capture.callback.onSuccess(captureResult);
                }
                finish();
            }

            @Override
            public void onCaptureError(String message) {
                // Errors are only logged: the activity stays open and nothing is sent to the
                // callback.
                SmartLog.i(LOG_TAG, "onCaptureError : " + message);
            }
        });
        // Create the capture worker and hand it the listener.
        detector.captureWorker = new CaptureWorker(detector.activityReference.get(), detector);
        detector.captureWorker.captureListener = detector.captureListener;
    }

    @Override
    protected void onResume() {
        SmartLog.i(LOG_TAG, "onResume");
        super.onResume();

        SurfaceHolder surfaceHolder = previewView.getHolder();
        // A surface that survived the pause is reused at once; otherwise surfaceCreated starts the
        // preview once the surface exists.
        if (surfaceReady) {
            startCameraPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        SmartLog.i(LOG_TAG, "onPause");
        super.onPause();
        // Releases the camera while paused; the next onResume opens it again.
        cameraManager.onPause();
    }

    @Override
    protected void onDestroy() {
        SmartLog.i(LOG_TAG, "onDestroy");
        // The controller is released before the activity is torn down and the camera after it;
        // both are nulled so later callbacks see null.
        if (detector != null) {
            detector.release();
            detector = null;
        }
        super.onDestroy();
        if (cameraManager != null) {
            cameraManager.onDestroy();
            cameraManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        SmartLog.i(LOG_TAG, "onBackPressed");
        // The superclass call finishes the activity; the cancel is then reported through the
        // singleton's callback.
        super.onBackPressed();
        MLLivenessCapture.getInstance().notifyFailure(MLLivenessCaptureError.USER_CANCEL);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SmartLog.i(LOG_TAG, "surfaceCreated");
        // Starts the preview only once per surface lifetime; surfaceDestroyed clears the flag.
        if (!surfaceReady) {
            surfaceReady = true;
            startCameraPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SmartLog.i(LOG_TAG, "surfaceDestroyed");
        // Clearing the flag makes the next onResume wait for a fresh surface instead of using this
        // one.
        surfaceReady = false;
    }

    /**
     * Any error while opening the camera reports CAMERA_START_FAILED once and finishes the
     * activity.
     */
    private void startCameraPreview(SurfaceHolder holder) {
        try {
            cameraManager.initCamera(holder);
        } catch (IOException e) {
            SmartLog.e(LOG_TAG, "initCamera occur IOException");
            finishWithCameraError();
            return;
        } catch (Exception e) {
            SmartLog.e(LOG_TAG, "initCamera occur Exception");
            finishWithCameraError();
            return;
        }

        // After initCamera the state must be CAMERA_INITIALED; startCapture is then expected to
        // move it to PREVIEW_STARTED, which is checked below.
        if (CameraManager.CameraState.CAMERA_INITIALED != cameraManager.getCameraState()) {
            SmartLog.e(LOG_TAG, "CAMERA OPEN Failed");
            finishWithCameraError();
            return;
        }
        // The detector is null once onDestroy has run, so capture is skipped.
        if (detector != null) {
            detector.startCapture();
        }
        if (CameraManager.CameraState.PREVIEW_STARTED != cameraManager.getCameraState()) {
            SmartLog.e(LOG_TAG, "CAMERA Preview Failed");
            finishWithCameraError();
        }
    }

    private void finishWithCameraError() {
        MLLivenessCapture.getInstance().notifyFailure(MLLivenessCaptureError.CAMERA_START_FAILED);
        finish();
    }

    @Override
    public void postPreviewSize(final Point size) {
        // frameLayout is only set during onCreate, so a size report that arrives earlier is
        // dropped.
        if (frameLayout == null) {
            SmartLog.w(LOG_TAG, "postPreviewSize view not ready");
            return;
        }
        // View.post queues the resize on the UI thread, where layout params may be changed.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                Point point = ScreenUtils.getScreenSize(LivenessDetectActivity.this);

                int width = size.x;
                int height = size.y;
                // multiply 1.0f aim to get a scale of float type
                float scale = 1.0f;
                if (ScreenUtils.isLandscape(LivenessDetectActivity.this)) {
                    // Example: a reported size of 640x480 in portrait gives scale = 480/640 =
                    // 0.75; on a 1080-wide screen the container becomes 1080 by 1080/0.75 = 1440.
                    scale = width * 1.0f / height;
                } else {
                    scale = height * 1.0f / width;
                }
                width = point.x;
                // The cast truncates, so the height can be up to one pixel short of the exact
                // ratio.
                height = (int) (point.x / scale);
                ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
                params.width = width;
                params.height = height;
                previewContainer.setLayoutParams(params);
                PREVIEW_LATCH.countDown();
            }
        });
    }
}
