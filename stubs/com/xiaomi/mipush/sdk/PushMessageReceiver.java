package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push service's receiver base class: no Xiaomi push service runs here.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * The empty body drops every broadcast, so subclass callbacks never run, unlike the Xiaomi
     * receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
