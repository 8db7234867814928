/*
 * Subclasses the vendor push SDK receiver without overriding any behaviour.
 */
package io.ionic.starter.js.Receiver;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class JyfXMPushMessageReceiver extends PushMessageReceiver {

}
