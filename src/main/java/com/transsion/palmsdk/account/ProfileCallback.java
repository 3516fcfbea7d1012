package com.transsion.palmsdk.account;

import OooO00o.OooO00o.OooO00o.OooO0o0.OooO00o_2;
import OooO00o.OooO00o.OooO00o.OooO0oO.OooOo00;

/**
 * Caches the profile JSON under "account" for getAccountInfo. Failures are only logged, so the
 * previous cached value stays.
 */
public class ProfileCallback implements OooO00o_2 {
    public final LiteAccountProvider provider;

    public ProfileCallback(LiteAccountProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        OooOo00.OooO00o_4.d("callOpenApi errorCode = " + errorCode + ", errorMessage = " + errorMessage);
    }

    @Override
    public void onSuccess(Object object) {
        String model = (String) object;
        OooOo00.OooO00o_4.d("callOpenApi onSuccess");
        // Without storeManager the fetched profile is dropped.
        if (provider.manager.storeManager != null){
            provider.manager.storeManager.OooO0O0.saveString("account", model);
        }
    }
}
