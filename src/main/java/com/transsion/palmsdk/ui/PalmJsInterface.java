/*
 * Lets web page JavaScript read the cloud client config string saved in the app's private
 * preferences, getting an empty string when none is stored.
 */
package com.transsion.palmsdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class PalmJsInterface {
    private final Context mContext;

    PalmJsInterface(Context context) {
        mContext = context;
    }

    /**
     * Without this annotation, a WebView hides the method from page scripts on newer Android
     * versions.
     */
    @JavascriptInterface
    public String getPalmCloudConfig() {
        SharedPreferences palmPrefs = mContext.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        return palmPrefs.getString("cloudClientConfigs", "");
    }
}
