/*
 * Wraps the Wi-Fi service object inside the context's WifiManager in a dynamic proxy. Its handler
 * logs each call to one of the names in MAC_READS, under the given tag and with the caller's
 * stack. It then forwards every call to the real service and returns its answer.
 */
package io.ionic.starter.js.Util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds out who reads the device's Wi-Fi connection or MAC data: the Wi-Fi service's binder proxy
 * is wrapped so that each such read is logged under the tag with the caller's stack, then
 * forwarded unchanged.
 */
public class HookUtil {

    private static final Set<String> MAC_READS = new HashSet<>(Arrays.asList(
            "getConnectionInfo", "getFactoryMacAddresses", "getScanResults"));

    public static void hookMacAddress(String tag, Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }
            Field serviceField = WifiManager.class.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(wifiManager);
            // A service already wrapped by MacReadLogger is left alone, so calling this again does
            // not stack loggers.
            if (service == null || (Proxy.isProxyClass(service.getClass())
                    && Proxy.getInvocationHandler(service) instanceof MacReadLogger)) {
                return;
            }
            // The proxy implements the interfaces declared directly by the service's class, so the
            // field can hold it as long as the field's declared type is one of them.
            Object hooked = Proxy.newProxyInstance(service.getClass().getClassLoader(),
                    service.getClass().getInterfaces(), new MacReadLogger(tag, service));
            serviceField.set(wifiManager, hooked);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Reflection failures, such as a missing or inaccessible field, are only logged; the
            // WifiManager then keeps its original service.
            Log.w(tag, "hookMacAddress failed: " + e);
        }
    }

    private static final class MacReadLogger implements InvocationHandler {
        private final String tag;
        private final Object service;

        MacReadLogger(String tag, Object service) {
            this.tag = tag;
            this.service = service;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (MAC_READS.contains(method.getName())) {
                Log.i(tag, "WifiManager." + method.getName() + " read\n" + Log.getStackTraceString(new Throwable()));
            }
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Unwrapping hands callers the service's own exception instead of the reflection
                // wrapper.
                throw e.getCause();
            }
        }
    }
}
