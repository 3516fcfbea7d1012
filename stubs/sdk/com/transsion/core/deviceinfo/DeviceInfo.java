/*
 * A stand-in for the outside SDK of this name, written from its callers only.
 */
package com.transsion.core.deviceinfo;

import java.util.UUID;

/**
 * Device ids: the advertising id, one per run.
 */
public class DeviceInfo {

    private static final String GAID = UUID.randomUUID().toString();

    public static String getGAId() {
        return GAID;
    }
}
