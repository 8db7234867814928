/*
 * Runs a silent face-liveness check on camera preview frames and returns the outcome to the
 * calling activity. onPostCreate initializes the SDK with a license and model files from the app's
 * external "assets" directory, plus the listener. Once the listener's onInitialized starts
 * detection and sets mStartInputData, onPreviewFrame feeds NV21 frames cropped to the overlay
 * mask. Face-status callbacks update the tip text at most every 300 ms. Success stores the first
 * returned image in SimpleImageStore under a key sent back in the result intent, failure maps the
 * SDK code to a result code, and reBegin restarts detection.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import io.ionic.starter.js.ThirdPart.SilentLiveness.util.SimpleImageStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SilentLivenessActivity extends AbstractSilentLivenessActivity {

    /**
     * Receives every SDK callback; onSuccess and onFailure clear mStartInputData, so no more
     * frames are fed once a verdict arrives.
     */
    private OnLivenessListener mLivenessListener = new OnLivenessListener() {
        // Time of the last tip change, used to throttle onFaceStatusChanged.
        private long lastStatusUpdateTime;

        @Override
        public void onInitialized() {
            // Detection can only start after the SDK reports that init finished, and only then may
            // frames be sent.
            SilentLivenessApi.start();
            mStartInputData = true;
        }

        @Override
        public void onFaceStatusChanged(int status, FaceOcclusion faceOcclusion, int distanceStatus, boolean isLightTooDark) {
            // A new tip is shown only if 300 ms have passed since the last one, unless status is
            // 0. Example: with the last update at 1000 ms, a call at 1200 ms is ignored, while one
            // at 1300 ms is shown.
            if (SystemClock.elapsedRealtime() - lastStatusUpdateTime >= 300 || status == 0) {
                // The checks run in a fixed order, so only the first matching condition sets the
                // tip. Status 1 wins over distance, distance -1 wins over status 2, and that wins
                // over occlusion, darkness and distance 1.
                if (status == 1) {
                    mTipsView.setText("\u8bf7\u5c06\u4eba\u8138\u7f6e\u4e8e\u5c4f\u5e55\u4e2d\u592e\u4fdd\u6301\u4e0d\u52a8");
                } else if (distanceStatus == -1) {
                    mTipsView.setText("\u8bf7\u79fb\u52a8\u624b\u673a\u8fdc\u79bb\u9762\u90e8");
                } else if (status == 2) {
                    mTipsView.setText("\u8bf7\u5c06\u4eba\u8138\u7f6e\u4e8e\u5c4f\u5e55\u4e2d\u592e\u4fdd\u6301\u4e0d\u52a8");
                } else if (faceOcclusion != null && faceOcclusion.isOcclusion()) {
                    String occlusionText;
                    StringBuilder stringBuilder = new StringBuilder();
                    // addSign puts the separator before every part except the first. Example: if
                    // only the eye and mouth flags equal 2, the text is the eye text, the
                    // separator, then the mouth text.
                    boolean addSign = false;
                    if (faceOcclusion.getBrowOcclusionStatus() == 2) {
                        stringBuilder.append("\u7709\u6bdb");
                        addSign = true;
                    }
                    if (faceOcclusion.getEyeOcclusionStatus() == 2) {
                        stringBuilder.append(addSign ? "\u3001" : "");
                        stringBuilder.append("\u773c\u90e8");
                        addSign = true;
                    }
                    if (faceOcclusion.getNoseOcclusionStatus() == 2) {
                        stringBuilder.append(addSign ? "\u3001" : "");
                        stringBuilder.append("\u9f3b\u90e8");
                        addSign = true;
                    }
                    if (faceOcclusion.getMouthOcclusionStatus() == 2) {
                        stringBuilder.append(addSign ? "\u3001" : "");
                        stringBuilder.append("\u5634\u90e8");
                    }
                    occlusionText = stringBuilder.toString();
                    // %1$s in this template is replaced by the joined list of occluded parts.
                    String occlusionNotice = "\u8bf7\u6b63\u5bf9\u624b\u673a\uff0c\u53bb\u9664%1$s\u906e\u6321";
                    mTipsView.setText(String.format(occlusionNotice, occlusionText));
                } else if(isLightTooDark){
                    mTipsView.setText("\u5f53\u524d\u5149\u7ebf\u8fc7\u6697\uff0c\u8bf7\u8c03\u6574\u5149\u7ebf");
                } else if (distanceStatus == 1) {
                    mTipsView.setText("\u8bf7\u79fb\u52a8\u624b\u673a\u9760\u8fd1\u9762\u90e8");
                } else {
                    mTipsView.setText("\u68c0\u6d4b\u4e2d");
                }
                // The throttle clock resets only when a tip was actually set.
                lastStatusUpdateTime = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onFailure(ResultCode resultCode, byte[] protobufData, List imageData,  List<Rect> faceRects) {
            mStartInputData = false;
            mIsCanceled = false;
            Intent intent = new Intent();
            intent.putExtra("result_sdk_error_code", resultCode.name());
            // Three codes return to the caller with result_info and result_deal_error_inner false.
            // All other codes show the error here and set that flag to true. Both paths set the
            // converted result code.
            switch (resultCode) {
                case STID_E_TIMEOUT:
                case STID_E_HACK:
                case STID_E_DETECT_FAIL: {
                    intent.putExtra("result_info", getErrorNotice(resultCode));
                    intent.putExtra("result_deal_error_inner", false);
                    setResult(ActivityUtils.convertResultCode(resultCode),
                            intent);
                }
                break;
                default: {
                    intent.putExtra("result_deal_error_inner", true);
                    showError(getErrorNotice(resultCode));
                    setResult(ActivityUtils.convertResultCode(resultCode),
                            intent);
                }
            }

            // The activity finishes after every failure, whichever branch ran.
            finish();
        }

        // Compresses the bitmap as JPEG at quality 65 and Base64-encodes the bytes with DEFAULT
        // flags. It returns null when the bitmap is null or an IOException occurs.
        private String BitmapToBase64(Bitmap bitmap){
            String result = null;
            ByteArrayOutputStream baos = null;
            try {
                if (bitmap != null) {
                    baos = new ByteArrayOutputStream();

                    //把位图bitmap对象以jpeg格式写入到baos中
                    //第二个参数是压缩质量
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos);

                    //刷新到baos
                    baos.flush();

                    //关闭baos,不再写出
                    baos.close();
                    //baos.toByteArray():把内存块数组编码为Base64
                    result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Closing a ByteArrayOutputStream has no effect, so closing it again here after
                // the try block does no harm.
                if(baos != null){
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        public void onSuccess(byte[] protobufData, List imageData,  List<Rect> faceRects) {
            mStartInputData = false;
            mIsCanceled = false;
            Intent intent = new Intent();
            intent.putExtra("result_deal_error_inner", false);
            // The raw list is treated as a list of encoded image byte arrays. An unchecked
            // assignment like this one cannot fail at this point.
            List<byte[]> imageList = imageData;
            if (imageList != null && !imageList.isEmpty()) {
                // Only the first image is decoded and stored.
                Bitmap image = BitmapFactory.decodeByteArray(imageList.get(0), 0, imageList.get(0).length);
                // The key carries the current time in milliseconds, so each result normally gets
                // its own key.
                String imageKey = "silent_liveness_image_" + System.currentTimeMillis();
                SimpleImageStore.getInstance().put(imageKey, image);
                intent.putExtra("result_image_key", imageKey);
                // Only the first face rectangle is returned; Rect is sent as a Parcelable extra.
                intent.putExtra("result_face_rect", faceRects.get(0));
                // The caller reads the image from SimpleImageStore under the returned key.
                setResult(RESULT_OK, intent);
            }
            // The loading view is made visible just before the activity finishes.
            mLoadingView.setVisibility(View.VISIBLE);
            finish();
        }
    };

    /**
     * Returns a random UUID as 32 hex characters with the hyphens removed.
     */
    public static synchronized String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The license and all five model files must already exist in this directory before init.
        File modelsFileDir = getExternalFilesDir("assets");
        SilentLivenessApi.init(this,
                new File(modelsFileDir, "SenseID_Liveness_Silent.lic").getAbsolutePath(),
                new File(modelsFileDir, "M_Detect_Hunter_SmallFace.model").getAbsolutePath(),
                new File(modelsFileDir, "M_Align_occlusion.model").getAbsolutePath(),
                new File(modelsFileDir, "M_Face_Quality.model").getAbsolutePath(),
                new File(modelsFileDir, "M_Liveness_Cnn_half.model").getAbsolutePath(),
                new File(modelsFileDir, "M_Liveness_Antispoofing.model").getAbsolutePath(),
                mLivenessListener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);
    }



    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped until onInitialized or reBegin sets the flag.
        if (mStartInputData) {
            // 如果是前置摄像头，图像为水平镜像，传值时设置isFaceFront为true
            int width = mSenseCamera.getPreviewSize().getWidth();
            int height = mSenseCamera.getPreviewSize().getHeight();
            // The mask bounds are converted from view coordinates to picture coordinates, so the
            // SDK only checks the face inside the overlay.
            SilentLivenessApi.inputData(data, PixelFormat.NV21, new Size(width, height),
                    mCameraPreviewView.convertViewRectToPicture(mOverlayView.getMaskBounds()),
                    true, mSenseCamera.getRotationDegrees());
        }
    }

    @Override
    void reBegin(ResultCode resultCode) {
        if (mLoadingView != null) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }

        SilentLivenessApi.stop();
        mStartInputData = true;
        // Unlike onSuccess and onFailure, a restart sets mIsCanceled to true.
        mIsCanceled = true;
        SilentLivenessApi.start();
        mTipsView.setText(null);
        Toast.makeText(SilentLivenessActivity.this, "\u91cd\u65b0\u68c0\u6d4b", Toast.LENGTH_SHORT).show();
    }

    /**
     * Orders objects by the GB2312 bytes of their toString text.
     */
    public class SpellComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;
            try {
                // Each GB2312 byte is read back as one ISO-8859-1 char, so compareTo compares the
                // byte values in order.
                String str1 = new String(lhs.toString().getBytes("GB2312"), "ISO-8859-1");
                String str2 = new String(rhs.toString().getBytes("GB2312"), "ISO-8859-1");
                result = str1.compareTo(str2);

            } catch (Exception e) {
                // If encoding throws, result stays 0 and the two objects compare as equal.
                e.printStackTrace();
            }
            return result;
        }

    }
}
