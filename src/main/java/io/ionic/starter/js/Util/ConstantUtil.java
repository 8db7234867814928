package io.ionic.starter.js.Util;

import java.util.Date;

public class ConstantUtil
{
    private static boolean isDev;
    public static String getApiUrl()
    {
        if (isDev)
        {
            return "http://203.0.113.10:8088/api/";
        }
        else
        {
            return "http://203.0.113.20:8088/api/";
        }
    }
    public static String getWebUrl(String returnUrl)
    {
        if (isDev) return "https://staging-site.example/#/pages/home/index?terminal=2&origin=1&returnUrl="+returnUrl+"&channelId=1&clientId=1&ts="+new Date().getTime();
        else
            return "https://portal-site.example/#/pages/home/index?terminal=2&origin=1&returnUrl="+returnUrl+"&channelId=1&clientId=1&ts="+new Date().getTime();
    }
}
