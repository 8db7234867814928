/*
 * Drives the hybrid shell app under Robolectric. It checks application start-up (notification
 * channel, WifiManager service hook, push registration) and HybridActivity's URL routing,
 * permission prompts and back-key handling. It also checks the JavaScript bridge methods, whose
 * answers come back as "javascript: callback(...)" URLs loaded into the web view. Before each test
 * a local UploadApiServer starts on a free port over a temp directory, and the jyf.apiUrl property
 * points at it, so photo and album uploads land where the test can inspect them. The public
 * helpers answerPermissions and awaitUrl are reused by SilentLivenessTest.
 */
package io.ionic.starter.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.ccb.ccbnetpay.platform.Platform;
import com.sun.net.httpserver.HttpServer;

import io.ionic.starter.js.Activity.HybridActivity;
import io.ionic.starter.js.Activity.MainActivity;
import io.ionic.starter.js.Util.ConstantUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import uploadapi.UploadApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Granting this set is what lets the main screen's registration-id button show the id instead
     * of the no-permission toast.
     */
    private static final String[] JPUSH_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    private Application app;
    private HttpServer api;
    /**
     * Temp directory the upload server writes to; the photo and album tests count and read the
     * files in it.
     */
    private Path uploads;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        uploads = Files.createTempDirectory("uploads");
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address for the API URL.
        api = UploadApiServer.start(0, uploads);
        System.setProperty("jyf.apiUrl", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/");
    }

    @After
    public void tearDown() {
        System.clearProperty("jyf.apiUrl");
        // The paid flag on the payment Platform is static, so it is reset here; otherwise a test
        // that set it would make later payment tests report paid.
        Platform.setPaidForTest(false);
        // A delay of 0 stops the server without waiting for open exchanges.
        api.stop(0);
    }

    /** The launcher as it opens, its first permission request (webrtc) denied. */
    private HybridActivity hybrid(Intent intent) {
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        // The launcher asks for its webrtc permissions as it starts. Denying that request here
        // keeps it from being taken as the answer to a request a test makes later.
        answerPermissions(activity, false);
        return activity;
    }

    /** Answers the activity's pending permission request as the system's dialog would. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request;
        // Skips any other started-for-result intents until the permission request. If none is
        // pending, getNextStartedActivityForResult returns null and this throws
        // NullPointerException.
        do {
            request = shadow.getNextStartedActivityForResult().intent;
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, so a request for several names is
        // wholly granted or wholly denied.
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivering the result for the request intent makes Robolectric run the activity's
        // permission result callback as the system would.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Runs whatever the permission callback posted to the main thread before returning, so
        // callers can assert on it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /** Runs the main looper until the web view's last URL starts with the prefix, for at most 10 s. */
    public static String awaitUrl(Activity activity, String prefix) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit. Idling comes first in each round so that
        // loadUrl calls posted from background threads run before the URL is read.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = web(activity).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(10);
        }
        // The last URL loaded is put in the message so a failure shows what the page did load
        // instead.
        throw new AssertionError("no URL " + prefix + ", last: " + web(activity).getLastLoadedUrl());
    }

    @Test
    public void appStartCreatesChannelHooksMacReadsAndStartsPush() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's onCreate is expected to have made this channel already: grouped, high
        // importance, and with a raw resource as its sound.
        NotificationChannel channel = nm.getNotificationChannel("jyf-channel");
        assertEquals("jyf-group", channel.getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("android.resource://io.ionic.starter.js/raw/qqqq", channel.getSound().toString());
        assertNotNull(nm.getNotificationChannelGroup("jyf-group"));
        // A non-empty registration id shows push was initialised during application start.
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiManager's private mService field is expected to hold a java.lang.reflect.Proxy, so
        // calls to the Wi-Fi service pass through a handler.
        Field field = WifiManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        Object service = field.get(wifi);
        assertTrue(Proxy.isProxyClass(service.getClass()));
        ShadowLog.clear();
        // Invoking getConnectionInfo through the proxy must write a log line under L-Application
        // that names the method; the log is cleared first so that line is the first entry.
        service.getClass().getMethod("getConnectionInfo", String.class, String.class).invoke(service, "pkg", null);
        assertTrue(ShadowLog.getLogsForTag("L-Application").get(0).msg.contains("getConnectionInfo"));
    }

    @Test
    public void portalOpensWithPageUrlFromExtraOrPushAndSplashHidesWhenLoaded() {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class).putExtra("pageUrl", "/pages/a"));
        String url = web(activity).getLastLoadedUrl();
        // The pageUrl extra becomes the portal's returnUrl parameter. The trailing & checks that
        // the value ends right after /pages/a.
        assertTrue(url, url.startsWith("https://portal-site.example/#/pages/home/index?") && url.contains("returnUrl=/pages/a&"));
        View splash = activity.findViewById(R.id.imgSplash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Robolectric's web view loads nothing, so the page-finished event is sent by hand. Only
        // then is the splash hidden and the web view shown.
        web(activity).getWebViewClient().onPageFinished(activity.findViewById(R.id.webView), url);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webView).getVisibility());

        // A push payload carries the page under n_extras.pageUrl inside the JMessageExtra JSON,
        // and must give the same returnUrl handling as the plain extra.
        activity = hybrid(new Intent(app, HybridActivity.class)
                .putExtra("JMessageExtra", "{\"n_extras\":{\"pageUrl\":\"/pages/push\"}}"));
        assertTrue(web(activity).getLastLoadedUrl().contains("returnUrl=/pages/push&"));

        System.clearProperty("jyf.apiUrl");
        // With the property cleared, getApiUrl must fall back to its built-in https address.
        assertTrue(ConstantUtil.getApiUrl().startsWith("https://"));
    }

    @Test
    public void telLinksCallOrAskPortalLinksLoadAndOutsideSitesOpenInTheBrowser() {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        WebView webView = activity.findViewById(R.id.webView);
        ShadowActivity shadow = shadowOf(activity);
        // A tel: link is always consumed. Without CALL_PHONE, the activity asks for the permission
        // instead of calling.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, false);
        // Drains every started activity after the denial; none may be a call.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }

        // Once CALL_PHONE is held, the link starts ACTION_CALL at once.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086");
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "tel://10086");
        assertEquals("tel:10086", shadow.getNextStartedActivity().getDataString());

        // Links on the portal site load inside the web view.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://portal-site.example/#/b");
        assertEquals("https://portal-site.example/#/b", web(activity).getLastLoadedUrl());
        // Any other site is consumed without loading: the last URL stays the portal page, and an
        // ACTION_VIEW intent hands the address to the browser.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/c"));
        assertEquals("https://portal-site.example/#/b", web(activity).getLastLoadedUrl());
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/c", browser.getDataString());
    }

    /** A web page's camera and microphone request, answered by the activity. */
    private static String answerMediaRequest(HybridActivity activity, String origin) {
        // A one-element array lets the anonymous request record the activity's answer. It stays
        // null if the activity neither grants nor denies before onPermissionRequest returns.
        String[] answer = {null};
        web(activity).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                // Records how many resources were granted, so "granted 2" means both camera and
                // microphone.
                answer[0] = "granted " + resources.length;
            }

            @Override
            public void deny() {
                answer[0] = "denied";
            }
        });
        return answer[0];
    }

    @Test
    public void webrtcNeedsNoMoreThanTheUserGrantsAndOnlyThePortalGetsCameraAndMicrophone() {
        // With all three webrtc permissions already held, building the activity must start no
        // permission request at all.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Only the portal origin gets both media resources; any other origin is denied.
        assertEquals("granted 2", answerMediaRequest(activity, "https://portal-site.example/"));
        assertEquals("denied", answerMediaRequest(activity, "https://other.example/"));
    }

    @Test
    public void backGoesBackInPageElseAsksToQuit() {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the page can go back, the back key steps back once in the web view and shows no
        // quit dialog.
        web(activity).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web(activity).getGoBackInvocations());
        assertEquals(null, ShadowDialog.getLatestDialog());

        web(activity).setCanGoBack(false);
        // The down and up events go through dispatchKeyEvent as a real key press would; the
        // activity must stay open and show the quit dialog.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the activity running. A second back press gives a fresh
        // dialog, whose positive button finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeGivesVersionSetsBadgeAndJPushIdWhenGranted() throws Exception {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        // The bridge answers asynchronously through a javascript: URL carrying the app's version
        // string.
        activity.getVersion("onVersion");
        assertEquals("javascript: onVersion({success:true, data: '1.0.0'})", awaitUrl(activity, "javascript: onVersion"));

        activity.setBadgeNumber("onBadge", 7);
        // The badge number is expected to be saved in the jpush preferences under badge_number.
        assertEquals(7, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getInt("badge_number", 0));

        activity.getJPushId("onId");
        // getJPushId asks for permissions first. Only when they are granted does the callback get
        // the registration id.
        answerPermissions(activity, true);
        assertEquals("javascript: onId({success:true, data: '" + JPushInterface.getRegistrationID(app) + "'})",
                awaitUrl(activity, "javascript: onId"));
    }

    @Test
    public void bridgeRejectsJPushIdWhenPermissionDenied() throws Exception {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        activity.getJPushId("onId");
        answerPermissions(activity, false);
        // A denial answers the callback with success false and 'reject'.
        assertEquals("javascript: onId({success:false, data: 'reject'})", awaitUrl(activity, "javascript: onId"));
    }

    @Test
    public void takePhotoUploadsThePictureAndReportsCancelAndFailure() throws Exception {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        ShadowActivity shadow = shadowOf(activity);
        activity.takePhoto("onPhoto");
        // takePhoto opens the system camera for a result.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The picture comes back as a Bitmap in the data extra, as a camera app returns its
        // thumbnail.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        String url = awaitUrl(activity, "javascript: onPhoto");
        // The upload server's JSON reply is passed to the page as the data. Exactly one file is
        // stored, and its name appears in the reply.
        assertTrue(url, url.startsWith("javascript: onPhoto({success:true, data: {\"success\":true"));
        File[] stored = uploads.toFile().listFiles();
        assertEquals(1, stored.length);
        assertTrue(url.contains("\"name\":\"" + stored[0].getName() + "\""));

        activity.takePhoto("onCancel");
        // A cancelled camera answers 'cancel'.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript: onCancel({success:false, data: 'cancel'})", awaitUrl(activity, "javascript: onCancel"));

        activity.takePhoto("onFail");
        // An OK result with no picture extra answers 'fail'.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("javascript: onFail({success:false, data: 'fail'})", awaitUrl(activity, "javascript: onFail"));
    }

    @Test
    public void openAlbumUploadsTheChosenPictureAndReportsAnUnreachableApi() throws Exception {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        ShadowActivity shadow = shadowOf(activity);
        File chosen = new File(app.getCacheDir(), "chosen.jpg");
        // A five-byte file in the cache directory serves as the picture chosen from the album.
        Files.write(chosen.toPath(), new byte[] {1, 2, 3, 4, 5});
        activity.openAlbum("onAlbum");
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(chosen)));
        String url = awaitUrl(activity, "javascript: onAlbum");
        // The reply reports the stored size as 5, and the stored file holds the same five bytes.
        assertTrue(url, url.contains("\"size\":5"));
        try (Stream<Path> files = Files.list(uploads)) {
            assertEquals(5, Files.readAllBytes(files.findFirst().get()).length);
        }

        // With the server stopped, the next upload cannot connect and the callback must get
        // 'fail'.
        api.stop(0);
        activity.openAlbum("onDown");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(chosen)));
        assertEquals("javascript: onDown({success:false, data: 'fail'})", awaitUrl(activity, "javascript: onDown"));
    }

    @Test
    public void ccbPaymentsAnswerUnpaidUnlessATestMadeThemPay() throws Exception {
        HybridActivity activity = hybrid(new Intent(app, HybridActivity.class));
        activity.payCcbUnion("ORDERID=1", "onUnion");
        String url = awaitUrl(activity, "javascript: onUnion");
        // The prefix up to the opening quote is 64 characters, so a length over 70 requires an
        // unpaid message of at least 7 characters.
        assertTrue(url, url.startsWith("javascript: onUnion({success:false, paytype:'unionpay',  data: '") && url.length() > 70);
        activity.payCcbAlipay("ORDERID=1", "onAli");
        assertTrue(awaitUrl(activity, "javascript: onAli").startsWith("javascript: onAli({success:false, paytype:'alipay'"));

        // With the paid flag set, both payment calls answer success with the fixed paid message.
        Platform.setPaidForTest(true);
        activity.payCcbUnion("ORDERID=2", "onPaid");
        assertEquals("javascript: onPaid({success:true, paytype:'unionpay', data: '支付成功'})", awaitUrl(activity, "javascript: onPaid"));
        activity.payCcbAlipay("ORDERID=2", "onAliPaid");
        assertEquals("javascript: onAliPaid({success:true, paytype:'alipay', data: '支付成功'})", awaitUrl(activity, "javascript: onAliPaid"));
    }

    @Test
    public void mainScreenShowsRegistrationIdOrToastAndStartsBothPayments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_regId).performClick();
        // The registration-id button asks for permissions. When they are denied, a toast appears
        // and no id is shown.
        answerPermissions(activity, false);
        assertEquals("无权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(JPUSH_PERMISSIONS);
        activity.findViewById(R.id.btn_regId).performClick();
        // After the grant, a second click writes the registration id into the text view.
        assertEquals(JPushInterface.getRegistrationID(app), ((TextView) activity.findViewById(R.id.tv_regId)).getText().toString());

        ShadowLog.clear();
        activity.findViewById(R.id.btn_ccbH5Pay).performClick();
        activity.findViewById(R.id.btn_ccbAliPay).performClick();
        // Each payment button logs an unpaid line under CcbPay, in click order, starting with its
        // platform name and the order string.
        assertTrue(ShadowLog.getLogsForTag("CcbPay").get(0).msg.startsWith("CcbPayPlatform unpaid: MERCHANTID="));
        assertTrue(ShadowLog.getLogsForTag("CcbPay").get(1).msg.startsWith("CcbPayAliPlatform unpaid: MERCHANTID="));
    }
}
