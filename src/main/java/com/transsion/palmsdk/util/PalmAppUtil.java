package com.transsion.palmsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds the palm app and checks the network.
 */
public class PalmAppUtil {
    private static final String OLD_PALM_APP = "com.rlk.mi";
    private static final String KNOWN_PALM_APPS = "{\"tech.palm.id\":\"intent.action.PALM_ACCOUNT_AUTH\","
            + "\"com.rlk.mi\":\"intent.action.PALM_ACCOUNT_AUTH\"}";

    /**
     * Whether a network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The service intent of the first installed palm app, in the order of the cloud config's
     * palm_app_array (package to service action), else of the known apps. Sign-in (withOld false)
     * takes only the current app; status and account queries also take the old one (com.rlk.mi).
     * host_mode tells whether that app is part of the system. Null when none is installed.
     */
    public static Intent getPalmIntent(Context context, boolean withOld) {
        try {
            String array = context.getSharedPreferences("palm_config", Context.MODE_PRIVATE)
                    .getString("palm_app_array", KNOWN_PALM_APPS);
            JSONObject apps = new JSONObject(array);
            Iterator<String> packages = apps.keys();
            while (packages.hasNext()) {
                String pkg = packages.next();
                if (!withOld && OLD_PALM_APP.equals(pkg)) {
                    continue;
                }
                Intent intent = new Intent(apps.getString(pkg)).setPackage(pkg);
                ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
                if (info != null && info.serviceInfo != null) {
                    boolean system = (info.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    return intent.putExtra("host_mode", system);
                }
            }
        } catch (Exception ignored) {
            // no usable palm app
        }
        return null;
    }

    /**
     * The form of the cloud config request: this app and the SDK version.
     */
    public static Map<String, Object> getConfigParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("sdkVersion", "2.0.0.39");
        return params;
    }
}
