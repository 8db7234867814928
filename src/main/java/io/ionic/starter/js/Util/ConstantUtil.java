/*
 * Builds the base API address and the web page address, choosing between two fixed hosts by the
 * isDev flag; a system property can override the API base.
 */
package io.ionic.starter.js.Util;

import java.util.Date;

public class ConstantUtil
{
    private static boolean isDev;
    public static String getApiUrl()
    {
        // -Djyf.apiUrl=http://127.0.0.1:8088/api/ points the app at another API, e.g. the stand-in in stubs/uploadapi
        String apiUrl = System.getProperty("jyf.apiUrl");
        // The property wins over the flag and is returned unchanged. Callers append relative
        // paths, so it should end with a slash.
        if (apiUrl != null) return apiUrl;
        if (isDev)
        {
            return "https://203.0.113.10:8088/api/";
        }
        else
        {
            return "https://203.0.113.20:8088/api/";
        }
    }
    public static String getWebUrl(String returnUrl)
    {
        // returnUrl is inserted as given, and ts is the current time in milliseconds, so each call
        // yields a fresh address.
        if (isDev) return "https://staging-site.example/#/pages/home/index?terminal=2&origin=1&returnUrl="+returnUrl+"&channelId=1&clientId=1&ts="+new Date().getTime();
        else
            return "https://portal-site.example/#/pages/home/index?terminal=2&origin=1&returnUrl="+returnUrl+"&channelId=1&clientId=1&ts="+new Date().getTime();
    }
}
