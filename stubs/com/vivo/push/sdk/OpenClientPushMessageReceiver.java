package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the vivo push service's receiver base class: no vivo push service runs here.
 */
public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    /**
     * The empty body drops every broadcast, so subclass callbacks never run, unlike the vivo
     * receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
