package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push service's status message.
 */
public class PushSwitchStatus {
}
