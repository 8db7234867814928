/*
 * Provides a plain native test screen with one button per feature: showing the push registration
 * ID, two payment flows with fixed sample parameters, and face capture. The push and face-capture
 * buttons go through PermissionUtil first and show a toast when refused. A face-capture result is
 * only turned into a base64 data URL and its length logged; nothing is uploaded or shown.
 */
package io.ionic.starter.js.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;

import io.ionic.starter.js.R;
import io.ionic.starter.js.ThirdPart.SilentLiveness.SilentLivenessActivity;
import io.ionic.starter.js.ThirdPart.SilentLiveness.util.SimpleImageStore;
import io.ionic.starter.js.Util.ImageUtil;
import io.ionic.starter.js.Util.PermissionUtil;

import java.util.Map;

public class MainActivity extends AppCompatActivity {

    /**
     * onActivityResult never checks this code, so any result that is not cancelled and carries
     * data is handled as a face capture.
     */
    private static final int SILENT_REQUEST_CODE = 0;

    private TextView tvRegId;

    private Button btnRegId,btnCcbH5Pay,btnCcbAliPay,btnSlient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        tvRegId = findViewById(R.id.tv_regId);
        btnRegId = findViewById(R.id.btn_regId);
        btnCcbH5Pay = findViewById(R.id.btn_ccbH5Pay);
        btnCcbAliPay=findViewById(R.id.btn_ccbAliPay);
        btnSlient = findViewById(R.id.btn_slient);

        //申请 极光推送 权限
        btnRegId.setOnClickListener((v) -> {
            PermissionUtil.checkPermissions(this, "jpush", new PermissionUtil.CheckPermissionsEventListener() {
                @Override
                public void Resolve() {
                    // Runs only after the permission check passes; a refusal shows a toast
                    // instead.
                    getJPushId();
                }
                @Override
                public void Reject() {
                    Toast.makeText(getApplicationContext(), "无权限", Toast.LENGTH_LONG).show();
                }
            });
        });

        //建行银联支付
        btnCcbH5Pay.setOnClickListener((v) -> {
            // The listeners are empty, so the payment outcome has no visible effect on this
            // screen.
            new CcbPayPlatform.Builder()
                    .setActivity(this)
                    .setListener(new CcbPayResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> result) {

                        }

                        @Override
                        public void onFailed(String msg) {

                        }
                    })
                    .setParams("MERCHANTID=YOUR_MERCHANT_ID&POSID=YOUR_POS_ID&BRANCHID=322000000&ORDERID=09hksci1209202103081548070033651&PAYMENT=0.01&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=&TYPE=1&GATEWAY=&CLIENTIP=&REGINFO=&PROINFO=&REFERER=&THIRDAPPINFO=comccbpayYOUR_MERCHANT_IDalipay&MAC=YOUR_MAC")
                    .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                    .build()
                    .pay();
        });

        //建行支付宝支付
        btnCcbAliPay.setOnClickListener((v) -> {
            // Unlike the other payment button, no pay style is set here.
            new CcbPayAliPlatform.Builder()
                    .setActivity(this)
                    .setListener(new CcbPayResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> result) {

                        }

                        @Override
                        public void onFailed(String msg) {

                        }
                    })
                    .setParams("MERCHANTID=YOUR_MERCHANT_ID&POSID=YOUR_POS_ID&BRANCHID=322000000&ORDERID=09hkscg0504202103081825149395871&PAYMENT=0.01&CURCODE=01&TXCODE=520100&REMARK1=&REMARK2=&TYPE=1&GATEWAY=&CLIENTIP=&REGINFO=&PROINFO=&REFERER=&THIRDAPPINFO=comccbpayYOUR_MERCHANT_IDalipay&MAC=YOUR_MAC")
                    .build()
                    .pay();
        });

        //开始人脸采集
        btnSlient.setOnClickListener((v) -> {
            PermissionUtil.checkPermissions(this, "slient", new PermissionUtil.CheckPermissionsEventListener() {
                @Override
                public void Resolve() {
                    startActivityForResult(new Intent(getApplicationContext(), SilentLivenessActivity.class), SILENT_REQUEST_CODE);
                }
                @Override
                public void Reject() {
                    Toast.makeText(getApplicationContext(), "无权限", Toast.LENGTH_LONG).show();
                }
            });
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a null intent is ignored, and the result_deal_error_inner flag
        // stops handling before the store is read.
        if (resultCode != RESULT_CANCELED) {
            if (data != null) {
                if (data.getBooleanExtra("result_deal_error_inner", false)){
                    return;
                }
                String image_key = data.getStringExtra("result_image_key");
                // The capture screen passes only a key; the bitmap is looked up in
                // SimpleImageStore.
                Bitmap result_image = SimpleImageStore.getInstance().get(image_key);
                String baseImg = "data:image/jpg;base64,"+ ImageUtil.bitmapToBase64(result_image);
                // Only the length is logged, e.g. "face image: 12345 chars", never the image data
                // itself.
                Log.d("MainActivity","face image: "+baseImg.length()+" chars");
            }
        }
    }

    /**
     * Reads the ID with the activity context and writes it straight into the text view; it is
     * called from the permission callback on the UI thread.
     */
    final void getJPushId() {
        String deviceId = JPushInterface.getRegistrationID(this);
        tvRegId.setText(deviceId);
    }
}
