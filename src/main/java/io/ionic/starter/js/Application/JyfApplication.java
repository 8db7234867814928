/*
 * At process start, before any activity runs, this calls a hook helper, then on Android 8.0 and
 * later registers one high-importance notification channel inside its own group, then starts JPush
 * in debug mode and initialises Bugly.
 */
package io.ionic.starter.js.Application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;

import io.ionic.starter.js.Util.HookUtil;

public class JyfApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        HookUtil.hookMacAddress("L-Application", getApplicationContext());

        // 初始化推送通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != notificationManager) {

                // 渠道组Group
                NotificationChannelGroup group = new NotificationChannelGroup("jyf-group", "监优服家属平台");

                notificationManager.createNotificationChannelGroup(group);

                // 渠道Channel
                NotificationChannel channel = new NotificationChannel("jyf-channel", "重要", NotificationManager.IMPORTANCE_HIGH);

                // The group id must match the one registered above, or the channel is not listed
                // under that group.
                channel.setGroup("jyf-group");

                channel.enableLights(true);
                channel.enableVibration(true);
                // The sound points at a raw resource in this package; a channel's sound and
                // importance are fixed once it exists on a device, so later edits here won't reach
                // those devices.
                channel.setSound(Uri.parse("android.resource://"+ getPackageName() +"/raw/qqqq"), null);

                notificationManager.createNotificationChannel(channel);

            }
        }

        // 初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // 初始化bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

}
