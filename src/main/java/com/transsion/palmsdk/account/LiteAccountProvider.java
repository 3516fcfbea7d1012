/*
 * Keeps a signed-in account in local storage and talks to the account server through
 * PalmHttpClient. The token pair is stored as Gson JSON under "config" and the profile under
 * "account" through manager.storeManager, while the login flag and the last refresh time live in
 * manager.clientPrefs; XNManager.enableLiteMode sets both up before it builds this provider.
 * Network calls return at once and finish in callbacks: RefreshTokenCallback saves a new token
 * pair through setToken, ProfileCallback caches the profile, and silentLogin answers through the
 * pending PalmAuthRequest. setToken and silentLogout send the local PALM_ID_CHANGE broadcast so
 * listeners can re-read state.
 */
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager.Config;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.palmsdk.http.PalmHttpCallback;
import com.transsion.palmsdk.http.PalmHttpClient;
import com.transsion.palmsdk.util.PalmUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiteAccountProvider implements XNManager.AccountProvider {
    /**
     * Read for its storeManager and clientPrefs; the callbacks reach the same state through this
     * field.
     */
    public final XNManager manager;
    public final PalmAuthParam authParam;

    public LiteAccountProvider(XNManager manager, PalmAuthParam authParam) {
        this.manager = manager;
        this.authParam = authParam;
    }

    /**
     * Returns null when no storeManager is set or when the stored string is empty, as it is after
     * silentLogout; callers turn a null config into an empty token.
     */
    public XNManager.Config getConfig() {
        if (manager.storeManager != null){
            String str = manager.storeManager.store.loadString("config");
            if (!TextUtils.isEmpty(str)) {
                return new Gson().fromJson(str, XNManager.Config.class);
            }
        }
        return null;
    }

    @Override
    public void applyKey(Context context, String appID, int clientType) {
    }

    @Override
    public boolean isLogged(Context context) {
        // In this code the flag is written by setToken and silentLogout; it reads false when never
        // written.
        return manager.clientPrefs.getBoolean("is_logged_in", false);
    }

    /**
     * Starts a refresh when a listener is given, force is any non-null string (its content is not
     * read), or at most 30 minutes (1,800,000 ms) remain; with 40 minutes left, no listener and
     * null force, nothing is sent. The outcome arrives through RefreshTokenCallback, so this
     * always returns false, and errors while building the request are only logged.
     */
    @Override
    public boolean refreshToken(Context context, String force, PalmID.IPalmApiListener<String> listener) {
        try {
            long leftTime = getTokenExpiredTs(context);
            //小于半个小时就刷新TOKEN
            if (listener != null || force != null || leftTime <= 30 * 60 * 1000L) {
                Map<String, Object> form = new HashMap<>();
                Config config = getConfig();
                // With no stored config an empty refresh token is sent.
                String refreshToken = (config != null) ? config.refreshToken : "";
                form.put("refresh_token", refreshToken);
                form.put("grant_type", "refresh_token");
                form.put("client_id", authParam.getAppid());
                form.put("scope", authParam.getScopes());
                PalmHttpClient client = PalmHttpClient.getInstance();
                RefreshTokenCallback callback = new RefreshTokenCallback(this, context, listener);
                // The token request runs on the shared background executor
                client.refreshToken(form, callback);
            }
        } catch (Exception e) {
            PalmUtil.LOG.d(Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public void setToken(Context context, String token, String refreshToken) {
        // A new Config replaces the stored one, so isKeyUploaded is always saved as false here.
        Config config = new Config();
        config.token = token;
        config.refreshToken = refreshToken;
        if (manager.storeManager != null){
            manager.storeManager.store.saveString("config", new Gson().toJson(config));
            // An empty or null token counts as a sign-out, clearing the cached profile and the
            // flag; a real token marks the session logged in and stamps key_refresh_time, which
            // getTokenExpiredTs counts from.
            if (TextUtils.isEmpty(token)) {
                manager.storeManager.store.saveString("account", "");
                manager.clientPrefs.edit().putBoolean("is_logged_in", false).apply();
            } else {
                manager.clientPrefs.edit().putBoolean("is_logged_in", true).putLong("key_refresh_time",
                        System.currentTimeMillis()).putBoolean("user_log_out", false).apply();
            }
        }
        // Sent even when storeManager is null, so listeners are told of a change although nothing
        // was saved.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
    }

    @Override
    public String getToken(Context context) {
        // Gives "" when no config is stored; the stored token itself can be null if setToken was
        // given null.
        Config config = getConfig();
        if (config != null) {
            return config.token;
        }
        return "";
    }

    @Override
    public long getTokenExpiredTs(Context context) {
        long leftTime = 2 * 60 * 60 * 1000L;//默认2个小时
        try {
            Config config = getConfig();
            String token = (config != null) ? config.token : "";
            // The token's second dot-separated part is read as unpadded URL-safe Base64 JSON, and
            // exp minus iat in seconds gives the lifetime: iat 1000 and exp 4600 give 3,600,000
            // ms. A malformed token throws, is logged and leaves the two-hour default.
            if (token != null && token.length() > 0) {
                String[] tk = token.split("\\.");
                JSONObject obj = new JSONObject(new String(Base64.decode(tk[1],
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                leftTime = (obj.getInt("exp") - obj.getInt("iat")) * 1000L;
            }
        } catch (Exception e) {
            PalmUtil.LOG.d(Log.getStackTraceString(e));
        }
        long lTime = manager.clientPrefs.getLong("key_refresh_time", 0L);
        long cTime = System.currentTimeMillis();
        long eTime = cTime - lTime;//已颁发的时间间隔
        // Remaining time is the lifetime minus the time since key_refresh_time: a one-hour token
        // stamped 20 minutes ago leaves 2,400,000 ms. An unset stamp (0), a clock reading at or
        // before the stamp, or an elapsed time at or past the lifetime all give 0, which makes
        // refreshToken fire.
        if (eTime > 0L && eTime < leftTime) {
            return leftTime - eTime;
        } else {
            PalmUtil.LOG.d("etime = " + leftTime + ", ltime = " + lTime + ", ctime = " + cTime);
        }
        return 0L;
    }

    /**
     * apiType 0 asks for the login type; any other value asks for the last phone verification and
     * sends a non-null form. Call failures reach the listener as they come; only the shape of a
     * success depends on the type.
     */
    @Override
    public void getLoginRecord(Context context, int apiType, PalmID.IPalmApiListener<String> listener) {
        Map<String, String> header = new HashMap<>();
        Config config = getConfig();
        String token = (config != null) ? config.token : "";
        header.put("Authorization", "Bearer " + token);
        header.put("Client-ID", authParam.getAppid());
        Map<String, String> clientData = new HashMap<>();
        clientData.put("gaid", DeviceInfo.getGAId());
        clientData.put("oneId", AthenaAnalytics.getAppVAID(context));
        // Client-Data is the JSON of gaid and oneId in Base64; NO_WRAP keeps the value on one line
        // as a header needs.
        header.put("Client-Data", Base64.encodeToString(new Gson().toJson(clientData).
                getBytes(), Base64.NO_WRAP));
        String api;
        Map<String, Object> form = null;
        if (apiType == 0) {
            api = "/sdk/account/login-type";
        } else {
            api = "/sdk/verification/last-phone-verify";
            form = new HashMap<>();
            form.put("a", "b");
        }
        PalmHttpClient.getInstance().callOpenApi(api, header, form, new PalmHttpCallback() {

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                PalmUtil.LOG.d("callOpenApi errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                if (listener != null) {
                    listener.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(Object object) {
                // The body is cast to String, so callOpenApi must hand over the raw response text.
                String model = (String) object;
                PalmUtil.LOG.d("callOpenApi onSuccess " + model);
                if (listener != null) {
                    // Type 0 passes the raw body. Otherwise only lastVerifyTime is passed, as a
                    // decimal string that is "0" when missing. An unparsable body fails as 40104.
                    if (apiType == 0) {
                        listener.onSuccess(model);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(model);
                            listener.onSuccess(String.valueOf(obj.optLong("lastVerifyTime")));
                        } catch (JSONException e) {
                            listener.onFailure(40104, e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the cached profile at once; when force is set or the cache is empty it also starts a
     * fetch whose result ProfileCallback stores, so a first call on an empty cache returns null or
     * "" and only later calls see the profile. Without storeManager every call fetches and nothing
     * is kept.
     */
    @Override
    public String getAccountInfo(Context context, boolean force) {
        String account = null;
        if (manager.storeManager != null){
            account = manager.storeManager.store.loadString("account");
        }
        if (force || TextUtils.isEmpty(account)) {
            Map<String, String> header = new HashMap<>();
            Config config = getConfig();
            String token = (config != null) ? config.token : "";
            header.put("Authorization", "Bearer " + token);
            header.put("Client-ID", authParam.getAppid());
            PalmHttpClient.getInstance().callOpenApi("/openapi/user/get-profile", header, null, new ProfileCallback(this));
        }
        return account;
    }

    @Override
    public void setAccountInfo(Context context, String accountInfo) {
        // Ignored when storeManager is null.
        if (manager.storeManager != null) {
            manager.storeManager.store.saveString("account", accountInfo);
        }
    }

    /**
     * Requests an auth code for the pending request with this id, sending the stored user token
     * with the requesting app's own id, signature and package. An unknown id returns with no
     * callback at all; otherwise the outcome goes to request.setResult or request.setException.
     */
    @Override
    public void silentLogin(Context context, String requestId) {
        PalmAuthRequest request = PalmAuthManager.getInstance(context).getAuthRequest(requestId);
        if (request == null) {
            return;
        }
        PalmAuthParam param = request.getAuthParam();
        Map<String, String> header = new HashMap<>();
        Config config = getConfig();
        String token = (config != null) ? config.token : "";
        header.put("Authorization", "Bearer " + token);
        header.put("Language", Locale.getDefault().getLanguage());
        header.put("Client-ID", param.getAppid());
        header.put("AppSign", param.getAppSign());
        header.put("AppPackage", param.getPkgName());
        // The app's auth parameters form the body, and the grant and response types are put on
        // top, replacing any same-named keys from toMap.
        Map<String, Object> form = param.toMap();
        form.put("grant_type", "authorization_code");
        form.put("response_type", "code");
        PalmHttpClient client = PalmHttpClient.getInstance();
        PalmHttpCallback callback = new PalmHttpCallback() {

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        PalmUtil.LOG.d("getAuthCode errorCode = " + errorCode +
                                ", errorMessage = " + errorMessage);
                        request.setException(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        String model = (String) object;
                        PalmUtil.LOG.d("getAuthCode onSuccess");
                        Bundle resp = new Bundle();
                        try {
                            JSONObject obj = new JSONObject(model);
                            // On success the bundle holds a single token_info JSON string with
                            // auth_code and open_id; open_id becomes "" when the answer lacks it.
                            resp.putString("token_info", new JSONObject().
                                    put("auth_code", obj.getString("code")).
                                    put("open_id", obj.optString("open_id")).toString());
                        } catch (Exception e) {
                            // A missing "code" fails the request as 40104, as an unparsable
                            // server answer does elsewhere.
                            PalmUtil.LOG.d(Log.getStackTraceString(e));
                            request.setException(40104, e.getMessage());
                            return;
                        }
                        request.setResult(resp);
                    }
                };
        // The auth code request runs on the shared background executor
        client.getAuthCode(header, form, callback);
    }

    /**
     * Clears the token pair and the profile, marks the session logged out and broadcasts the
     * change; key_refresh_time and user_log_out are left as they are.
     */
    @Override
    public void silentLogout(Context context, boolean kick) {
        PalmUtil.LOG.d("silentLogout");
        if (manager.storeManager != null){
            manager.storeManager.store.saveString("config", "");
            manager.storeManager.store.saveString("account", "");
        }
        // Written even without storeManager, so isLogged turns false in every case.
        manager.clientPrefs.edit().putBoolean("is_logged_in", false).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
    }

    @Override
    public void showBindPhoneDialog(Activity activity) {
    }
}
