/*
 * Hosts the portal web app in a WebView and exposes this activity to its scripts as the $android
 * object, so page JavaScript can ask for the app version, badge count, push registration ID,
 * camera or album photos, face capture and two payment flows. The start page comes from a push
 * payload in the launch intent (the data URI or a JMessageExtra extra whose n_extras object holds
 * pageUrl), can be replaced by a plain pageUrl extra, and is resolved through
 * ConstantUtil.getWebUrl. Each bridge method answers later by loading a javascript: URL that calls
 * the callback name the page passed in, with an object holding success and data. Navigation and
 * camera or microphone grants are limited to the host of ConstantUtil.getWebUrl(""), and the
 * face-capture result comes back through onActivityResult, is uploaded, and is reported to the
 * page's backSilent function.
 */
package io.ionic.starter.js.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.nanchen.compresshelper.CompressHelper;
import com.sl.utakephoto.compress.CompressConfig;
import com.sl.utakephoto.exception.TakeException;
import com.sl.utakephoto.manager.ITakePhotoResult;
import com.sl.utakephoto.manager.UTakePhoto;

import io.ionic.starter.js.R;
import io.ionic.starter.js.ThirdPart.SilentLiveness.SilentLivenessActivity;
import io.ionic.starter.js.ThirdPart.SilentLiveness.util.SimpleImageStore;
import io.ionic.starter.js.Util.AndroidBug54971Workaround;
import io.ionic.starter.js.Util.AppUtil;
import io.ionic.starter.js.Util.ConstantUtil;
import io.ionic.starter.js.Util.DataHolder;
import io.ionic.starter.js.Util.HookUtil;
import io.ionic.starter.js.Util.ImageUtil;
import io.ionic.starter.js.Util.OkHttpUtil;
import io.ionic.starter.js.Util.PermissionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActivity extends AppCompatActivity {
    // 人脸采集请求码
    private static final int SILENT_REQUEST_CODE = 12345;

    private WebView webView;

    private ImageView imgSplash;

    /**
     * Starts empty, so it stays empty when neither the push payload nor the pageUrl extra supplies
     * a page; optString also yields an empty value for a payload that has no pageUrl key.
     */
    private String pageUrl = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called once with the application context and once with the activity, each with its own
        // tag, before any view or the WebView is created.
        HookUtil.hookMacAddress("L-Application", this.getApplicationContext());
        HookUtil.hookMacAddress("L-HybridActivity", this);

        //截取pageUrl
        String jMessageExtra = null;
        // The data URI takes priority; the JMessageExtra extra is read only when the URI is absent
        // or empty.
        if (getIntent().getData() != null)
            jMessageExtra = getIntent().getData().toString();
        if (TextUtils.isEmpty(jMessageExtra) && getIntent().getExtras() != null)
            jMessageExtra = getIntent().getExtras().getString("JMessageExtra");
        if (!TextUtils.isEmpty(jMessageExtra)) {
            // A malformed payload is silently ignored and pageUrl keeps its current value, so the
            // default page loads instead.
            try {
                // The payload is JSON whose n_extras member holds more JSON, so it is parsed
                // twice; for example {"n_extras":"{\"pageUrl\":\"a/b\"}"} gives pageUrl a/b. A
                // missing n_extras gives an empty string, the second parse throws, and the catch
                // below swallows it.
                JSONObject jsonObject = new JSONObject(jMessageExtra);
                String n_extras = jsonObject.optString("n_extras");
                jsonObject = new JSONObject(n_extras);
                pageUrl = jsonObject.optString("pageUrl");
            } catch (JSONException e) {
            }
        }

        setContentView(R.layout.activity_hybrid);
        AndroidBug54971Workaround.assistActivity(findViewById(android.R.id.content));
        webView = findViewById(R.id.webView);
        imgSplash = findViewById(R.id.imgSplash);

        //LocalStorage必须设置
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and kept in the app's
        // private cache directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every method of this activity annotated @JavascriptInterface becomes callable from page
        // scripts as $android.methodName; unannotated methods are not reachable.
        webView.addJavascriptInterface(this, "$android");

        WebChromeClient wvcc = new WebChromeClient() {
            /*** 尝试展示摄像头**/
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The grant or deny runs on the UI thread; a request from the portal host is given
                // all the resources it asked for, and any other origin is refused.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPortal(request.getOrigin())) request.grant(request.getResources());
                        else request.deny();
                    }
                });
            }
        };

        webView.setWebChromeClient(wvcc);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理打电话请求
                if (url.startsWith("tel:")) {
                    String mobile = url.substring(Math.max(url.lastIndexOf("/"), url.indexOf(":")) + 1);
                    Log.e("mobile----------->", mobile);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mobile));
                    // Without CALL_PHONE the permission is requested and this tap places no call;
                    // the link has to be followed again once the permission is granted.
                    if (ActivityCompat.checkSelfPermission(HybridActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
                        ActivityCompat.requestPermissions(HybridActivity.this, permissions, 1);
                        return true;
                    } else {
                        startActivity(intent);
                        return true;
                    }

                }
                //站外页面交给浏览器，不带 $android 接口
                Uri uri = Uri.parse(url);
                // Pages on any other host are handed to an outside app with ACTION_VIEW, so they
                // never load with $android attached; the URL counts as handled even when no app
                // can open it.
                if (!isPortal(uri)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        //没有应用能打开
                    }
                    return true;
                }
                // Portal URLs load in this same WebView, and returning true keeps the default
                // handling from loading them a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any certificate error cancels the load, so that page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The splash image stays up until the first page finishes; later page finishes
                // just set the same visibility again.
                super.onPageFinished(view, url);
                //隐藏启动图片
                imgSplash.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        //接收pageUrl参数
        Intent intent = getIntent();
        // A plain pageUrl extra replaces whatever the push payload gave.
        if (intent != null && intent.hasExtra("pageUrl")) pageUrl = intent.getStringExtra("pageUrl");

        //申请 webrtc 权限
        PermissionUtil.checkPermissions(this, "webrtc", new PermissionUtil.CheckPermissionsEventListener() {
            // Both outcomes are ignored here; the page loads whether or not the permissions are
            // granted.
            @Override
            public void Resolve() {

            }

            @Override
            public void Reject() {
            }
        });

        // Loaded last, after both clients and the bridge are attached, so the first page already
        // has $android and its links pass through the host filter above.
        webView.loadUrl(ConstantUtil.getWebUrl(pageUrl));
    }

    /**
     * Back walks the WebView history first; only on the first page does it ask for confirmation,
     * where the positive button finishes the activity and the negative one just closes the dialog.
     * Both branches consume the key so the default handling does not close the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//返回上一页面
                return true;
            } else {
                new AlertDialog.Builder(HybridActivity.this)
                        .setTitle("确认退出？")//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HybridActivity.this.finish();
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //是否门户站点的页面
    private static boolean isPortal(Uri uri) {
        return Uri.parse(ConstantUtil.getWebUrl("")).getHost().equals(uri.getHost());
    }

    //获取版本号
    @JavascriptInterface
    public void getVersion(final String fnName) {
        // Bridge calls arrive on a WebView background thread, so the reply is posted back to the
        // WebView; the version is placed inside single quotes as a JS string.
        final String version = AppUtil.getVersion(this);
        webView.post(() -> webView.loadUrl("javascript: " + fnName + "({success:true, data: '" + version + "'})"));
    }

    @JavascriptInterface
    public void setBadgeNumber(String fnName, int badgeNumber) {
        // The badge is set directly and fnName gets no reply.
        JPushInterface.setBadgeNumber(this, badgeNumber);
    }

    /**
     * 相机拍照上传附件
     *
     * @param fnName H5回调函数名称
     */
    @JavascriptInterface
    public void takePhoto(final String fnName) {
        // The camera image is compressed with a least compress size of 50, while the album path
        // uses 200.
        CompressConfig config = new CompressConfig.Builder()
                .setFocusAlpha(false)
                .setLeastCompressSize(50)
                .create();
        UTakePhoto.with(this)
                .openCamera()//设置打开相机
                .setCompressConfig(config)//配置压缩
                .build(new ITakePhotoResult() {//构建并设置回调
                    @Override
                    public void takeSuccess(List<Uri> list) {
                        // Only the first returned image is used.
                        Uri uri = list.get(0);
                        String base64 = "data:image/jpg;base64," + ImageUtil.uriToBase64(HybridActivity.this, uri);
                        // The image goes as a base64 data URL in a JSON body to the attachment
                        // endpoint; every reply is posted to the WebView because the HTTP callback
                        // may not run on the UI thread.
                        OkHttpUtil.postJson("fs/fs/attachments/image", new HashMap<String, Object>() {
                            {
                                put("sequence", "1231311");
                                put("file", base64);
                                put("suffix", "jpeg");
                            }
                        }, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:false, data: 'fail'})");
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read here, before posting, because a response body
                                // can be read only once. It goes into the call unquoted, so a JSON
                                // body arrives as a JS object, while success mirrors the HTTP
                                // status, with any 2xx giving true.
                                String res = response.body().string();
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:" + response.isSuccessful() + ", data: " + res + "})");
                                });
                            }
                        });
                    }

                    @Override
                    public void takeFailure(TakeException e) {
                        // Failures send data 'fail' and cancellations send 'cancel', so the page
                        // can tell them apart.
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:false, data: 'fail'})");
                        });
                    }

                    @Override
                    public void takeCancel() {
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:false, data: 'cancel'})");
                        });
                    }
                });
    }

    /**
     * 相册上传附件
     *
     * @param fnName H5回调函数名称
     */
    @JavascriptInterface
    public void openAlbum(final String fnName) {
        // Follows the same flow as takePhoto but picks from the album and uses a least compress
        // size of 200.
        CompressConfig config = new CompressConfig.Builder()
                .setFocusAlpha(false)
                .setLeastCompressSize(200)
                .create();
        UTakePhoto.with(this)
                .openAlbum()//设置打开相册
                .setCompressConfig(config)//配置压缩
                .build(new ITakePhotoResult() {//构建并设置回调
                    @Override
                    public void takeSuccess(List<Uri> list) {
                        Uri uri = list.get(0);
                        String base64 = "data:image/jpg;base64," + ImageUtil.uriToBase64(HybridActivity.this, uri);
                        // The upload and reply handling match takePhoto exactly, so a change to
                        // the endpoint or the reply format needs making in both places.
                        OkHttpUtil.postJson("fs/fs/attachments/image", new HashMap<String, Object>() {
                            {
                                put("sequence", "1231311");
                                put("file", base64);
                                put("suffix", "jpeg");
                            }
                        }, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:false, data: 'fail'})");
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String res = response.body().string();
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:" + response.isSuccessful() + ", data: " + res + "})");
                                });
                            }
                        });
                    }

                    @Override
                    public void takeFailure(TakeException e) {
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:false, data: 'fail'})");
                        });
                    }

                    @Override
                    public void takeCancel() {
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:false, data: 'cancel'})");
                        });
                    }
                });
    }

    /**
     * 获取极光推送ID
     *
     * @param fnName H5回调函数名称
     */
    @JavascriptInterface
    public void getJPushId(final String fnName) {
        // PermissionUtil gets the activity on the UI thread rather than on the bridge thread; on
        // grant the registration ID is returned inside single quotes, otherwise 'reject' is sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.checkPermissions(HybridActivity.this, "jpush", new PermissionUtil.CheckPermissionsEventListener() {
                    @Override
                    public void Resolve() {
                        final String deviceId = JPushInterface.getRegistrationID(getApplicationContext());
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:true, data: '" + deviceId + "'})");
                        });
                    }

                    @Override
                    public void Reject() {
                        webView.post(() -> {
                            webView.loadUrl("javascript: " + fnName + "({success:false, data: 'reject'})");
                        });
                    }
                });
            }
        });
    }

    /**
     * 启动人脸采集
     */
    @JavascriptInterface
    public void getSilent() {
        // Takes no callback name: replies go to the page's global backSilent, either here on
        // refusal or from onActivityResult after capture.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.checkPermissions(HybridActivity.this, "slient", new PermissionUtil.CheckPermissionsEventListener() {
                    @Override
                    public void Resolve() {
                        startActivityForResult(new Intent(getApplicationContext(), SilentLivenessActivity.class), SILENT_REQUEST_CODE);
                    }

                    @Override
                    public void Reject() {
                        webView.post(() -> {
                            webView.loadUrl("javascript: backSilent({success:false, data: 'reject'})");
                        });
                    }
                });
            }
        });
    }

    /**
     * 建行银联支付
     *
     * @param json   支付参数
     * @param fnName H5回调函数名称
     */
    @JavascriptInterface
    public void payCcbUnion(final String json, final String fnName) {
        // json is passed as-is as the payment parameter string. Success sends a fixed message with
        // paytype 'unionpay', and failure sends the SDK's message inside single quotes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CcbPayPlatform.Builder()
                        .setActivity(HybridActivity.this)
                        .setListener(new CcbPayResultListener() {
                            @Override
                            public void onSuccess(Map<String, String> map) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:true, paytype:'unionpay', data: '支付成功'})");
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:false, paytype:'unionpay',  data: '" + msg + "'})");
                                });
                            }
                        })
                        .setParams(json)
                        .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                        .build()
                        .pay();
            }
        });
    }

    /**
     * 建行支付宝支付
     *
     * @param json   支付参数
     * @param fnName H5回调函数名称
     */
    @JavascriptInterface
    public void payCcbAlipay(final String json, final String fnName) {
        // Same as payCcbUnion but through CcbPayAliPlatform, with paytype 'alipay' and no pay
        // style set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CcbPayAliPlatform.Builder()
                        .setActivity(HybridActivity.this)
                        .setListener(new CcbPayResultListener() {
                            @Override
                            public void onSuccess(Map<String, String> map) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:true, paytype:'alipay', data: '支付成功'})");
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: " + fnName + "({success:false, paytype:'alipay', data: '" + msg + "'})");
                                });
                            }
                        })
                        .setParams(json)
                        .build()
                        .pay();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only finished face captures are handled: a cancelled result, another request code, a
        // null intent or the result_deal_error_inner flag each end the method without calling
        // backSilent.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == SILENT_REQUEST_CODE) {
                if (data != null) {
                    if (data.getBooleanExtra("result_deal_error_inner", false)) {
                        return;
                    }
                    try {
                        // The capture screen returns only a key, and the bitmap itself is fetched
                        // from the shared SimpleImageStore.
                        String image_key = data.getStringExtra("result_image_key");
                        Bitmap result = SimpleImageStore.getInstance().get(image_key);
                        String dest;
                        // From Android 10 (Q) on, the app-specific pictures directory is used;
                        // older versions write to the shared Pictures directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            dest = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        } else {
                            dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        }
                        // The bitmap is first written to a file, then compressed to a max width of
                        // 400 at JPEG quality 30 under a random file name, which keeps the upload
                        // small.
                        Bitmap compressed = new CompressHelper.Builder(this)
                                .setMaxWidth(400f)
                                .setQuality(30)
                                .setFileName(UUID.randomUUID().toString())
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(dest)
                                .build()
                                .compressToBitmap(ImageUtil.bitmapToFile(this, result));
                        String image = "data:image/jpg;base64," + ImageUtil.bitmapToBase64(compressed);
                        String sequence = UUID.randomUUID().toString();
                        // The data URL is also kept in DataHolder under a new random UUID key;
                        // that UUID is not part of the upload.
                        DataHolder.getInstance().setData(sequence, image);

                        // The upload works as in takePhoto, but the reply always goes to
                        // backSilent instead of a page-supplied name.
                        OkHttpUtil.postJson("fs/fs/attachments/image", new HashMap<String, Object>() {
                            {
                                put("sequence", "1231311");
                                put("file", image);
                                put("suffix", "jpeg");
                            }
                        }, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                webView.post(() -> {
                                    webView.loadUrl("javascript: backSilent({success:false, data: '上传失败'})");
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String res = response.body().string();
                                webView.post(() -> {
                                    webView.loadUrl("javascript: backSilent({success:" + response.isSuccessful() + ", data: " + res + "})");
                                });
                            }
                        });
                    } catch (Exception ex) {
                        // Any exception while fetching, compressing or encoding sends the same
                        // upload-failed reply as a network failure.
                        webView.post(() -> {
                            webView.loadUrl("javascript: backSilent({success:false, data: '上传失败'})");
                        });
                    }
                }
            }
        }
    }
}
