/*
 * A stand-in for the outside SDK of this name, written from its callers only.
 */
package com.transsion.gslb;

import android.content.Context;

/**
 * Domain lookup: the system property "gslb." + domain, or the domain itself.
 */
public class GslbSdk {

    public static void init(Context context, String[] domains, Object listener) {
    }

    public static String getDomain(String domain, boolean useCache) {
        return System.getProperty("gslb." + domain, domain);
    }
}
