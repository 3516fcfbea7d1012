/*
 * Helpers shared across the SDK: encoding a map as a request form, reading a URL's query into a
 * Bundle, and logging under one tag.
 */
package com.transsion.palmsdk.util;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PalmUtil {

    /**
     * The logger other classes share; SSLContextUtil writes its TLS setup failures through it.
     */
    public static final Logger LOG = new Logger();

    /**
     * Encodes the map as an x-www-form-urlencoded string, for example "a=1&b=x%20y".
     */
    public static String urlEncodeUTF8(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives an empty
            // string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                // URLEncoder writes a space as "+", so the value "winter & spring=1+1" becomes
                // "winter+%26+spring%3D1%2B1". String.valueOf turns a null value into the text
                // "null".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the query parameters of the URL, or null when it has none.
     */
    public static Bundle urlParse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // With no query, the answer is null rather than an empty Bundle.
        if (uri.getEncodedQuery() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            // For a repeated name, getQueryParameter gives only the first value, decoded.
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }

    public static class Logger {
        private static final String TAG = "PalmSDK";

        /**
         * String.valueOf makes a null message, such as a null getMessage(), print as "null".
         */
        public void d(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
