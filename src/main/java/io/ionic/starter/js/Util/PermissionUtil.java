/*
 * Requests a fixed set of Android runtime permissions chosen by a type name and reports the
 * outcome through a two-method listener. The type selects the list, RxPermissions shows the system
 * prompts, and the listener gets Resolve or Reject for each emitted result.
 */
package io.ionic.starter.js.Util;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import cn.jiguang.internal.JConstants;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static void checkPermissions(FragmentActivity activity, String PermissionsType, CheckPermissionsEventListener checkPermissionsEventListener){
        RxPermissions rxPermissions = new RxPermissions(activity);
        List<String> permissionsList = new ArrayList<String>();
        // The type is lowercased before matching, so "JPush" or "WEBRTC" also match. A null type
        // throws here.
        if(PermissionsType.toLowerCase().equals("jpush")){
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            // Background location is added only when this check returns true.
            if (JConstants.isAndroidQ(activity,false,"will request background location permission")) {
                permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }else if(PermissionsType.toLowerCase().equals("slient")){
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.CAMERA);
        }else if(PermissionsType.toLowerCase().equals("webrtc")){
            permissionsList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
            permissionsList.add(Manifest.permission.CAMERA);
        }
        // RxPermissions emits true only if every requested permission is granted. A single denial
        // gives false and calls Reject.
        rxPermissions.request(permissionsList.toArray(new String[permissionsList.size()])).subscribe(granted -> {
            if (granted){
                checkPermissionsEventListener.Resolve();
            }else{
                checkPermissionsEventListener.Reject();
            }
        });
    }
    /**
     * Callbacks for checkPermissions: Resolve after all requested permissions are granted, Reject
     * otherwise.
     */
    public interface CheckPermissionsEventListener {
        public void Reject();
        public void Resolve();
    }
}
