/*
 * Holds the string identifier and the integer version number of this dynamic feature module as
 * public constants.
 */
package com.huawei.hms.feature.dynamic.descriptors.huawei_module_mlkit_livenessdetection;

public class ModuleDescriptor {

    public static final String MODULE_ID = "huawei_module_mlkit_livenessdetection";
    public static final int MODULE_VERSION = 20002300;
}
