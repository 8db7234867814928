/*
 * Subclasses the vendor push SDK receiver without overriding any behaviour.
 */
package io.ionic.starter.js.Receiver;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class JyfVIVOPushMessageReceiver extends OpenClientPushMessageReceiver {

}
