package io.ionic.starter.js.Receiver;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Every callback is empty, so Meizu push switch, registration, tag and alias results are received
 * and ignored.
 */
public class JyfMZPushMessageReceiver extends MzPushMessageReceiver {

    /**
     * 通知栏消息是否收到 包括开启、关闭
     * @param context  application的context
     * @param pushSwitchStatus    通知栏开关通知
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    /**
     * 是否注册成功
     * @param context  application的context
     * @param registerStatus    注册状态，返回pushid
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    /**
     * 取消注册是否成功
     * @param context  application的context
     * @param unRegisterStatus   取消注册状态
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    /**
     * 订阅标签是否成功
     * @param context  application的context
     * @param subTagsStatus 此设备所有标签
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    /**
     * 订阅别名状态回调
     * @param context application的context
     * @param subAliasStatus 订阅包名时返回的状态，可获得包名和接口状态码和消息
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

}
