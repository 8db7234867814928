/*
 * Tests the silent liveness screen: how HybridActivity and MainActivity open it for a result, and
 * the licence check that ends a full setup. It also covers the screen's own end codes for missing
 * permission, camera failure, back and pause, the face-status tips, and the results its listener
 * hands back on success and failure. Most tests build the screen only through create, start and
 * resume, then drive its private mLivenessListener by reflection in place of the detection SDK's
 * callbacks. As in AppShellTest, each test starts a local upload server named by jyf.apiUrl, so
 * HybridActivity's upload of the returned face image gets a reply.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sun.net.httpserver.HttpServer;

import io.ionic.starter.js.Activity.HybridActivity;
import io.ionic.starter.js.Activity.MainActivity;
import io.ionic.starter.js.AppShellTest;
import io.ionic.starter.js.R;
import io.ionic.starter.js.ThirdPart.SilentLiveness.util.CloudInternalCodeHelper;
import io.ionic.starter.js.ThirdPart.SilentLiveness.util.SimpleImageStore;
import io.ionic.starter.js.ThirdPart.SilentLiveness.view.SilentLivenessOverlayView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uploadapi.UploadApiServer;

@RunWith(RobolectricTestRunner.class)
public class SilentLivenessTest {

    private Application app;
    private HttpServer api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Path uploads = Files.createTempDirectory("uploads");
        api = UploadApiServer.start(0, uploads);
        System.setProperty("jyf.apiUrl", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/");
    }

    @After
    public void tearDown() {
        System.clearProperty("jyf.apiUrl");
        api.stop(0);
    }

    private void grant() {
        // Storage and camera permissions must already be held, or the screen ends in onCreate with
        // its permission code.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The screen past its start, before init: behind the licence gate, as only a test can be. */
    private SilentLivenessActivity behindLicenceGate() {
        grant();
        // This partial lifecycle leaves the screen running, with its listener ready to be called
        // by hand.
        return Robolectric.buildActivity(SilentLivenessActivity.class).create().start().resume().get();
    }

    private static OnLivenessListener listener(SilentLivenessActivity activity) throws Exception {
        // The field is read from SilentLivenessActivity itself, so it must be declared there and
        // not in a superclass.
        Field field = SilentLivenessActivity.class.getDeclaredField("mLivenessListener");
        field.setAccessible(true);
        return (OnLivenessListener) field.get(activity);
    }

    private static String toastText() {
        // These toasts use a custom view, so the text is read from its message TextView rather
        // than from the toast's plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tips)).getText().toString();
    }

    @Test
    public void getSilentOpensTheScreenWhichRefusesForTheLicenceAndTheCallerStops() {
        grant();
        HybridActivity hybrid = Robolectric.buildActivity(HybridActivity.class).setup().get();
        // The portal URL is kept so the test can check later that the licence failure loads
        // nothing new.
        String portal = shadowOf((WebView) hybrid.findViewById(R.id.webView)).getLastLoadedUrl();
        hybrid.getSilent();
        // Idling lets getSilent's posted work start the screen for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(hybrid).getNextStartedActivityForResult();
        assertEquals(SilentLivenessActivity.class.getName(), request.intent.getComponent().getClassName());

        SilentLivenessActivity screen = Robolectric.buildActivity(SilentLivenessActivity.class, request.intent).setup().get();
        assertEquals("静默活体检测", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("请将人脸置于屏幕中央保持不动", tips(screen));
        assertTrue(screen.findViewById(R.id.camera_preview) instanceof SenseCameraPreview);
        assertTrue(screen.findViewById(R.id.overlay_silent) instanceof SilentLivenessOverlayView);
        // A full setup reaches the licence check, which shows this toast and finishes the screen.
        // The result marks the error as handled inside the screen and names the SDK code.
        assertEquals("授权文件不存在", toastText());
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, false));
        assertEquals("STID_E_LICENSE_FILE_NOT_FOUND", result.getStringExtra(AbstractSilentLivenessActivity.RESULT_SDK_ERROR_CODE));

        // Handing that result back to HybridActivity must leave the web view on the portal page,
        // with no callback URL loaded.
        shadowOf(hybrid).receiveResult(request.intent, shadowOf(screen).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(portal, shadowOf((WebView) hybrid.findViewById(R.id.webView)).getLastLoadedUrl());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_slient).performClick();
        // The main screen's button starts the same activity for a result.
        assertEquals(SilentLivenessActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void screenEndsWithItsOwnCodesWithoutPermissionOnCameraFailureBackAndPause() {
        // a finish() in onCreate skips the rest of the start, as on a device
        SilentLivenessActivity screen = Robolectric.buildActivity(SilentLivenessActivity.class).create().get();
        // Without the permissions, create alone must finish the screen with result code 2 and the
        // inner-error flag set.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, false));
        assertEquals("权限检测失败，请检查应用权限设置", toastText());

        // no camera on this device: the preview fails once the surface exists
        screen = behindLicenceGate();
        SurfaceView surface = (SurfaceView) ((SenseCameraPreview) screen.findViewById(R.id.camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(screen.isFinishing());
        // Once the surface exists, the camera cannot start, so the screen ends with result code 3
        // and the inner-error flag.
        assertEquals(3, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, false));

        ActivityController<SilentLivenessActivity> controller =
                Robolectric.buildActivity(SilentLivenessActivity.class).create().start().resume();
        controller.get().findViewById(R.id.img_back).performClick();
        assertTrue(controller.get().isFinishing());
        // Back first sets RESULT_CANCELED. Pausing the already finishing screen then replaces the
        // code with CANCEL_INITIATIVE.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        controller.pause();
        assertEquals(AbstractSilentLivenessActivity.CANCEL_INITIATIVE, shadowOf(controller.get()).getResultCode());

        controller = Robolectric.buildActivity(SilentLivenessActivity.class).create().start().resume().pause();
        assertTrue(controller.get().isFinishing());
        // Pausing a screen that is still running finishes it with code 0x101.
        assertEquals(0x101, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void faceStatusSetsTheTipForEachStatusAtMostEvery300Ms() throws Exception {
        SilentLivenessActivity screen = behindLicenceGate();
        OnLivenessListener listener = listener(screen);
        FaceOcclusion none = new FaceOcclusion(0, 0, 0, 0);
        // Each row holds the four arguments passed to onFaceStatusChanged and the tip expected
        // after the call.
        Object[][] cases = {
                {1, none, 0, false, "请将人脸置于屏幕中央保持不动"},
                {0, none, -1, false, "请移动手机远离面部"},
                {2, none, 0, false, "请将人脸置于屏幕中央保持不动"},
                {0, new FaceOcclusion(2, 0, 2, 2), 0, false, "请正对手机，去除眉毛、鼻部、嘴部遮挡"},
                {0, new FaceOcclusion(0, 2, 0, 0), 0, false, "请正对手机，去除眼部遮挡"},
                {0, none, 0, true, "当前光线过暗，请调整光线"},
                {0, none, 1, false, "请移动手机靠近面部"},
                {0, none, 0, false, "检测中"},
        };
        for (Object[] c : cases) {
            // Advancing the clock 300 ms before each call lets every case past the throttle, so
            // each row's tip shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            listener.onFaceStatusChanged((int) c[0], (FaceOcclusion) c[1], (int) c[2], (boolean) c[3]);
            assertEquals(c[4], tips(screen));
        }
        // Without advancing the clock, a status-1 call must leave the tip as it was. A distance
        // call made straight after must still set its own tip.
        listener.onFaceStatusChanged(1, none, 0, false);
        assertEquals("检测中", tips(screen));
        listener.onFaceStatusChanged(0, none, 1, false);
        assertEquals("请移动手机靠近面部", tips(screen));
    }

    @Test
    public void successReturnsTheImageThatHybridUploadsAndMainLogs() throws Exception {
        grant();
        HybridActivity hybrid = Robolectric.buildActivity(HybridActivity.class).setup().get();
        // HybridActivity's start-up permission request is answered first, so the next
        // started-for-result intent is the liveness screen.
        AppShellTest.answerPermissions(hybrid, false);
        hybrid.getSilent();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(hybrid).getNextStartedActivityForResult();

        // The result is produced by a screen built behind the licence gate, then handed to
        // HybridActivity with the request's intent.
        SilentLivenessActivity screen = behindLicenceGate();
        Bitmap face = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Rect rect = new Rect(10, 20, 300, 400);
        // One 640x480 grey JPEG and one face rectangle are passed as the SDK's success.
        listener(screen).onSuccess(null, Collections.singletonList(jpeg.toByteArray()), Collections.singletonList(rect));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, true));
        // The rectangle travels in the result intent. The image is kept in SimpleImageStore under
        // a key that the intent carries, and comes back 640 wide.
        assertEquals(rect, result.getParcelableExtra(AbstractSilentLivenessActivity.RESULT_FACE_RECT));
        Bitmap stored = SimpleImageStore.getInstance().get(result.getStringExtra(AbstractSilentLivenessActivity.RESULT_IMAGE_KEY));
        assertEquals(640, stored.getWidth());

        shadowOf(hybrid).receiveResult(request.intent, Activity.RESULT_OK, result);
        // HybridActivity uploads the image and calls backSilent with the server's JSON reply.
        String url = AppShellTest.awaitUrl(hybrid, "javascript: backSilent");
        assertTrue(url, url.startsWith("javascript: backSilent({success:true, data: {\"success\":true"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_slient).performClick();
        ShadowLog.clear();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        String logged = ShadowLog.getLogsForTag("MainActivity").get(0).msg;
        // MainActivity logs only the length of the face image, which must have at least four
        // digits.
        assertTrue(logged, logged.matches("face image: \\d{4,} chars"));
    }

    @Test
    public void failureHandsBackTimeoutHackAndDetectFailAndShowsTheRest() throws Exception {
        Set<Integer> codes = new HashSet<>();
        // These three failures go back to the caller: the inner-error flag is false and the info
        // distinguishes a timeout from other failures. The SDK code is the enum name, and the
        // result code is neither cancel nor OK, each code different (the set ends with three).
        for (ResultCode code : new ResultCode[] {ResultCode.STID_E_TIMEOUT, ResultCode.STID_E_HACK, ResultCode.STID_E_DETECT_FAIL}) {
            SilentLivenessActivity screen = behindLicenceGate();
            listener(screen).onFailure(code, null, null, null);
            assertTrue(screen.isFinishing());
            Intent result = shadowOf(screen).getResultIntent();
            assertFalse(result.getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, true));
            assertEquals(code == ResultCode.STID_E_TIMEOUT ? "检测超时" : "活体检测失败",
                    result.getStringExtra(AbstractSilentLivenessActivity.RESULT_INFO));
            assertEquals(code.name(), result.getStringExtra(AbstractSilentLivenessActivity.RESULT_SDK_ERROR_CODE));
            int resultCode = shadowOf(screen).getResultCode();
            assertNotEquals(Activity.RESULT_CANCELED, resultCode);
            assertNotEquals(Activity.RESULT_OK, resultCode);
            codes.add(resultCode);
        }
        assertEquals(3, codes.size());

        SilentLivenessActivity screen = behindLicenceGate();
        // A server timeout is handled inside the screen instead: the inner-error flag is set and a
        // toast is shown.
        listener(screen).onFailure(ResultCode.STID_E_SERVER_TIMEOUT, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(AbstractSilentLivenessActivity.RESULT_DEAL_ERROR_INNER, false));
        assertEquals("网络请求超时", toastText());
        shadowOf(Looper.getMainLooper()).idle();
        // OK has no error notice.
        assertEquals(null, screen.getErrorNotice(ResultCode.OK));
    }

    @Test
    public void reBeginRestartsDetection() {
        SilentLivenessActivity screen = behindLicenceGate();
        // Both flags are cleared first, so the asserts show reBegin setting them itself.
        screen.mStartInputData = false;
        screen.mIsCanceled = false;
        screen.reBegin(ResultCode.STID_E_TIMEOUT);
        assertTrue(screen.mStartInputData);
        assertTrue(screen.mIsCanceled);
        // Restarting clears the tip and shows a plain toast.
        assertEquals("", tips(screen));
        assertEquals("重新检测", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudInternalCodesGiveTheirMessageAndOthersNull() {
        Set<String> messages = new HashSet<>();
        // Each of these 14 codes must map to a non-empty message, all of them different, as the
        // set's size checks.
        for (int code : new int[] {1000, 9001, 9002, 9003, 9004, 9005, 9006, 9007, 9008, 9009, 9010, 9011, 9012, 9100}) {
            String message = CloudInternalCodeHelper.getCloudInternalCodeMessage(app, code);
            assertFalse(message.isEmpty());
            messages.add(message);
        }
        assertEquals(14, messages.size());
        // An unknown code and a null context both give null.
        assertNull(CloudInternalCodeHelper.getCloudInternalCodeMessage(app, 9013));
        assertNull(CloudInternalCodeHelper.getCloudInternalCodeMessage(null, 1000));
    }
}
