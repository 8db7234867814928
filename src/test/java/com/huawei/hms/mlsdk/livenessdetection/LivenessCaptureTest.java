/*
 * Tests the liveness capture flow under Robolectric. It checks the entry point's camera-permission
 * gate, then the capture activity driving a shadow camera with synthetic NV21 frames until a
 * result reaches the callback. It also covers the activity's back-button and camera-failure paths,
 * and the detection delegate called through a binder proxy so that every parcel is written and
 * read. Every test reports into the shared `outcomes` list through one callback. Each activity
 * test first calls startDetect on the singleton with that callback, clears the list, and only then
 * builds LivenessDetectActivity directly. Camera info added to ShadowCamera is static, so tearDown
 * clears it after every test.
 */
package com.huawei.hms.mlsdk.livenessdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.mlkit.livenessdetection.LivenessDetectionImpl;
import com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionFaceInfoParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionFrameParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionOptionsParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionParcel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LivenessCaptureTest {

    /**
     * Size of every preview frame fed to the camera. The tests expect the preview container to be
     * screenWidth * 640 / 480 tall, and the result bitmap to be 480 wide and 640 tall.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /**
     * Successes are stored as MLLivenessCaptureResult and failures as boxed Integer error ids, in
     * arrival order, so a test can compare the whole list with Arrays.asList(errorCode) or cast
     * the first entry.
     */
    private final List<Object> outcomes = new ArrayList<>();

    /**
     * JUnit builds a new test object for each test, so this callback and its list start empty
     * every time.
     */
    private final MLLivenessCapture.Callback callback = new MLLivenessCapture.Callback() {
        @Override
        public void onSuccess(MLLivenessCaptureResult result) {
            outcomes.add(result);
        }

        @Override
        public void onFailure(int errorId) {
            outcomes.add(errorId);
        }
    };

    @After
    public void tearDown() {
        // ShadowCamera keeps its camera table in static state; without this, cameras added by one
        // test would still be present in the next.
        ShadowCamera.clearCameraInfo();
    }

    /** An NV21 frame: grey, with a bright square from (x0, y0) to (x1, y1). */
    static byte[] frame(int width, int height, int x0, int y0, int x1, int y1) {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
        // so 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is mid-grey in the luma plane and neutral in the chroma plane, so the whole frame
        // starts as flat grey.
        Arrays.fill(nv21, (byte) 128);
        for (int y = y0; y < y1; y++) {
            // Only luma bytes are brightened, row by row, from x0 up to but not including x1. With
            // x0 == x1 nothing is written, which gives the face-free frame used later; frame(64,
            // 48, 16, 12, 40, 36) lights 24 rows of 24 pixels.
            Arrays.fill(nv21, y * width + x0, y * width + x1, (byte) 235);
        }
        return nv21;
    }

    /** Robolectric grants the app every permission its manifest asks for: without it, the camera is denied. */
    private static void setCameraInManifest(Application app, boolean asked) {
        // Robolectric hands back the package info it holds itself, so rewriting
        // requestedPermissions changes what the app's manifest appears to request.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // Matching on the suffix finds the entry whether it currently holds the real
            // permission or the placeholder, so the method can switch it off and back on. If the
            // manifest requests no camera permission, nothing changes.
            if (info.requestedPermissions[i].endsWith(".CAMERA")) {
                // A name that is not a real permission removes CAMERA from the request list
                // without changing the array's length.
                info.requestedPermissions[i] = asked ? Manifest.permission.CAMERA : "none.CAMERA";
            }
        }
    }

    /** Camera 0 faces back; camera 1, which the capture screen looks up by its facing's number, faces as given. */
    private static void addCameras(int secondFacing) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo second = new Camera.CameraInfo();
        second.facing = secondFacing;
        second.orientation = 270;
        // The cancel test passes CAMERA_FACING_BACK here, leaving no front-facing camera. Creating
        // the surface then makes the screen report CAMERA_START_FAILED.
        ShadowCamera.addCameraInfo(1, second);
    }

    private static void createSurface(LivenessDetectActivity activity) {
        SurfaceView preview = activity.findViewById(R.id.IDpreview_view);
        // Robolectric never creates a real surface, so each registered holder callback is told by
        // hand. The list is copied first so that callbacks which add or remove holder callbacks
        // during the call don't disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview.getHolder());
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void startDetectNeedsCameraPermissionThenOpensTheCaptureScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With CAMERA taken out of the manifest, startDetect is expected to report
        // CAMERA_NO_PERMISSION straight to the callback and to start no activity.
        setCameraInManifest(app, false);
        MLLivenessCapture.getInstance().startDetect(host, callback);
        assertEquals(Arrays.asList(MLLivenessCaptureError.CAMERA_NO_PERMISSION), outcomes);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Once the permission is requested again, the capture screen is started. The outcome count
        // staying at 1 shows that the success path reports nothing at start.
        setCameraInManifest(app, true);
        MLLivenessCapture.getInstance().startDetect(host, callback);
        assertEquals(LivenessDetectActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, outcomes.size());
    }

    @Test
    public void captureScreenDetectsFramesUntilTheEndAndReturnsTheResult() throws Exception {
        addCameras(Camera.CameraInfo.CAMERA_FACING_FRONT);
        MLLivenessCapture.getInstance().startDetect(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        // Drops anything startDetect reported, so the first entry can only come from the capture
        // screen.
        outcomes.clear();
        LivenessDetectActivity activity = Robolectric.buildActivity(LivenessDetectActivity.class).setup().get();
        createSurface(activity);
        // Runs the main-thread work queued by surface creation, such as opening the camera and
        // starting the preview, before the camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches through the activity's cameraManager field to the Camera it opened, so the
        // shadow camera can be fed frames.
        Camera camera = (Camera) field(field(activity, "cameraManager"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The container keeps the frame's 640:480 ratio across the screen width in portrait. For
        // example, a 320 px wide screen gives 320 * 640 / 480 = 426 after integer division.
        assertEquals(screenWidth * WIDTH / HEIGHT, activity.findViewById(R.id.preview_container).getLayoutParams().height);

        byte[] face = frame(WIDTH, HEIGHT, 220, 140, 420, 340);
        // Feeds the same face frame until the callback records something, at most 500 times. The
        // sleep gives background detection time to post its result, and idling the looper delivers
        // it, so the wait is capped at roughly five seconds.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            shadowOf(camera).invokePreviewCallback(face);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast fails if the first outcome is an error id rather than a result.
        MLLivenessCaptureResult result = (MLLivenessCaptureResult) outcomes.get(0);
        assertTrue(result.isLive());
        assertTrue(result.getScore() > 0 && result.getScore() <= 1);
        assertEquals(HEIGHT, result.getBitmap().getWidth());
        assertEquals(WIDTH, result.getBitmap().getHeight());
        // The bright square spans (220, 140) to (420, 340), so its centre (320, 240) is the
        // frame's centre and the yaw is expected within 1 degree of 0.
        assertEquals(0f, result.getYaw(), 1f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancelsAndACameraThatFailsReportsIt() {
        addCameras(Camera.CameraInfo.CAMERA_FACING_BACK);
        MLLivenessCapture.getInstance().startDetect(Robolectric.buildActivity(Activity.class).setup().get(), callback);
        outcomes.clear();
        LivenessDetectActivity activity = Robolectric.buildActivity(LivenessDetectActivity.class).setup().get();
        // The back button is expected to finish the screen and report USER_CANCEL, with no camera
        // ever opened.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(MLLivenessCaptureError.USER_CANCEL), outcomes);

        outcomes.clear();
        activity = Robolectric.buildActivity(LivenessDetectActivity.class).setup().get();
        // With both cameras facing back, creating the surface must end the screen with
        // CAMERA_START_FAILED.
        createSurface(activity);
        assertTrue(activity.isFinishing());
        assertEquals(MLLivenessCaptureError.CAMERA_START_FAILED, outcomes.get(0));
    }

    @Test
    public void delegateWorksThroughItsBinderProxyWithEveryParcelMarshalled() throws RemoteException {
        final IBinder stub = LivenessDetectionImpl.getInstance().asBinder();
        // A plain Binder that forwards every transaction hides the local interface, so asInterface
        // must return the generated proxy. Each call then writes its arguments to a Parcel and
        // reads the reply back, checking the parcels' marshalling both ways.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        IRemoteLiveDetectDelegate delegate = IRemoteLiveDetectDelegate.Stub.asInterface(remote);
        assertFalse(delegate instanceof LivenessDetectionImpl);
        LivenessDetectionOptionsParcel options = new LivenessDetectionOptionsParcel(new Bundle());
        // Initialization through the proxy is expected to return 0. The application context
        // crosses the binder wrapped by ObjectWrapper.
        assertEquals(0, delegate.initialize(ObjectWrapper.wrap(RuntimeEnvironment.getApplication()), options));

        LivenessDetectionFrameParcel frame = new LivenessDetectionFrameParcel();
        frame.bytes = frame(64, 48, 16, 12, 40, 36);
        frame.width = 64;
        frame.height = 48;
        // Rotation index 1 is expected back as 90 in the face info, alongside a box equal to the
        // bright square and the frame's own size.
        frame.rotation = 1;
        LivenessDetectionFaceInfoParcel faceInfo = delegate.getFaceInfo(frame, options);
        assertEquals(Arrays.asList(16, 12, 40, 36, 64, 48, 90),
                Arrays.asList(faceInfo.left, faceInfo.top, faceInfo.right, faceInfo.bottom, faceInfo.width,
                        faceInfo.height, faceInfo.rotation));

        // A single face frame is detected but does not end detection and carries no bitmap yet.
        LivenessDetectionParcel detected = delegate.detect(frame, options);
        assertTrue(detected.isFace);
        assertFalse(detected.isEnd);
        assertNull(detected.bitmap);
        delegate.detect(frame, options);
        // The third consecutive face frame ends detection as live. Its bitmap is 48 wide and 64
        // tall, a quarter turn from the 64x48 frame.
        detected = delegate.detect(frame, options);
        assertTrue(detected.isEnd && detected.isLive);
        assertEquals(48, detected.bitmap.getWidth());
        assertEquals(64, detected.bitmap.getHeight());

        // Equal start and end coordinates light no pixels, so this frame is plain grey and must
        // give neither a face nor an end.
        frame.bytes = frame(64, 48, 0, 0, 0, 0);
        detected = delegate.detect(frame, options);
        assertFalse(detected.isFace || detected.isEnd);

        // Null frames and null options are expected to reach the caller as
        // IllegalArgumentException, even through the proxy.
        assertThrows(IllegalArgumentException.class, () -> delegate.detect(null, options));
        assertThrows(IllegalArgumentException.class, () -> delegate.getFaceInfo(frame, null));
        delegate.destroy();
    }
}
