/*
 * A stand-in for the outside SDK of this name, written from its callers only.
 */
package com.transsion.ga;

import android.content.Context;

import java.util.UUID;

/**
 * Analytics start-up and the app's analytics id, one per run.
 */
public class AthenaAnalytics {

    private static final String VAID = UUID.randomUUID().toString();

    public static void init(Context context, String channel, int appId, boolean debug) {
    }

    public static String getAppVAID(Context context) {
        return VAID;
    }
}
