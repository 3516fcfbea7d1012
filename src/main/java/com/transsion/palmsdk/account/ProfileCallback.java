/*
 * Receives the answer of the profile request started by LiteAccountProvider.getAccountInfo and
 * stores the raw body under "account" through the provider's manager, where later getAccountInfo
 * calls read it; failures are only logged and leave the cached profile unchanged.
 */
package com.transsion.palmsdk.account;

import com.transsion.palmsdk.http.PalmHttpCallback;
import com.transsion.palmsdk.util.PalmUtil;

public class ProfileCallback implements PalmHttpCallback {
    public final LiteAccountProvider provider;

    public ProfileCallback(LiteAccountProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        PalmUtil.LOG.d("callOpenApi errorCode = " + errorCode + ", errorMessage = " + errorMessage);
    }

    @Override
    public void onSuccess(Object object) {
        String model = (String) object;
        PalmUtil.LOG.d("callOpenApi onSuccess");
        if (provider.manager.storeManager != null){
            provider.manager.storeManager.store.saveString("account", model);
        }
    }
}
