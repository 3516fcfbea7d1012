package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps authorization requests under an id until they are served. In the lite SDK only silent
 * requests are served, by XNManager.silentLogin.
 */
public class PalmAuthManager {
    private static PalmAuthManager sInstance;
    private final Context mContext;
    private final Map<String, PalmAuthRequest> requests = new ConcurrentHashMap<>();

    private PalmAuthManager(Context context) {
        this.mContext = context;
    }

    public static synchronized PalmAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PalmAuthManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void handleAuthRequest(PalmAuthRequest request) {
        String requestId = UUID.randomUUID().toString();
        requests.put(requestId, request);
        if (request.isSilentMode()) {
            XNManager.getInstance().silentLogin(mContext, requestId);
        }
    }

    /**
     * Hands out the request once; null for an unknown or served id.
     */
    public PalmAuthRequest getAuthRequest(String requestId) {
        return requests.remove(requestId);
    }
}
