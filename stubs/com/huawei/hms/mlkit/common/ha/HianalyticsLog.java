package com.huawei.hms.mlkit.common.ha;

/**
 * Stand-in for an HMS analytics event (analytics are not sent from here): what one call was.
 */
public class HianalyticsLog {

    String apiName;
    String moduleName;
    String apkVersion;
    long begin = System.currentTimeMillis();

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }
}
