/*
 * Holds the process-wide SDK instance and its application Context in two statics, and gives most
 * calls a default body. Void calls do nothing and never answer their listener, while getters
 * answer null, 0 or false. The calls here that do real work are init, which builds a
 * PalmDefaultImpl, and refreshToken with a refresh token, which opens a PalmTokenSession to the
 * palm app and needs init to have set the Context. Profile and logged listeners are held here for
 * subclasses to notify.
 */
package com.transsion.palmsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.transsion.palmsdk.auth.PalmTokenSession;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.util.PalmAppUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry point. The host app calls init once with its PalmAuthParam; getInstance hands out
 * the started SDK, or before that an instance whose calls only log an error.
 */
public abstract class PalmID {
    /**
     * Set only by init, to the application Context; null until then.
     */
    private static Context sContext;
    private static PalmID sInstance;

    /**
     * Copy-on-write lists let a listener be added while another thread iterates, without
     * ConcurrentModificationException; a listener added twice is held twice.
     */
    protected final List<IPalmProfileListener> profileListeners = new CopyOnWriteArrayList<>();
    protected final List<IPalmLoggedListener> loggedListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts the SDK on the first call; later calls hand out the same instance.
     */
    public static synchronized PalmID init(Context context, PalmAuthParam authParam) {
        // Null, or a PalmEmptyImpl from an earlier getInstance, is replaced. Once a
        // PalmDefaultImpl exists, later calls ignore their context and authParam and return it.
        if (!(sInstance instanceof PalmDefaultImpl)) {
            sContext = context.getApplicationContext();
            sInstance = new PalmDefaultImpl(context, authParam);
        }
        return sInstance;
    }

    public static synchronized PalmID getInstance() {
        // The placeholder is cached. A later init replaces it, but a reference taken before that
        // keeps pointing at the placeholder.
        if (sInstance == null) {
            sInstance = new PalmEmptyImpl();
        }
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public void addProfileListener(IPalmProfileListener listener) {
        profileListeners.add(listener);
    }

    public void addLoggedListener(IPalmLoggedListener listener) {
        loggedListeners.add(listener);
    }

    public void authorize(Activity activity, IPalmAuthListener authListener) {
        // The cast picks the Context overload; without it this call would resolve to itself.
        authorize((Context) activity, authListener);
    }

    /**
     * Base body: does nothing and never answers the listener.
     */
    public void authorize(Context context, IPalmAuthListener authListener) {
    }

    public void authorize(Context context, boolean silent, IPalmAuthListener authListener) {
    }

    @Deprecated
    public void authorize(PalmAuthParam authParam, IPalmAuthListener authListener) {
    }

    @Deprecated
    public void listenPalmAppStatus(IPalmStatusListener statusListener) {
    }

    public void logout(IPalmApiListener<Boolean> apiListener) {
    }

    public void logout(boolean force, IPalmApiListener<Boolean> apiListener) {
    }

    public void callOpenApi(String apiPath, String accessToken, IPalmApiListener<String> apiListener) {
        // Passes null as the extra parameters.
        callOpenApi(apiPath, accessToken, null, apiListener);
    }

    public void callOpenApi(String apiPath, String accessToken, Map<String, Object> params,
                            IPalmApiListener<String> apiListener) {
    }

    public void refreshToken(IPalmApiListener<String> apiListener) {
    }

    /**
     * Has the palm app trade the given refresh token for new tokens.
     */
    public void refreshToken(String refresh, IPalmApiListener<PalmTokenInfo> apiListener) {
        Bundle param = new Bundle();
        // auth_param goes in only for a started SDK, as a copy so the session does not share the
        // SDK's own param.
        if (this instanceof PalmDefaultImpl) {
            param.putParcelable("auth_param", ((PalmDefaultImpl) this).getPalmAuthParam().copy());
        }
        // Uses the static Context, which is null before init.
        PalmTokenSession session = new PalmTokenSession(sContext, PalmAppUtil.getPalmIntent(sContext, false),
                refresh, param, apiListener);
        // A session that could not be created fails with 40102 "palm id not found"; with a null
        // listener the failure goes unreported.
        if (!session.create() && apiListener != null) {
            apiListener.onFailure(40102, "palm id not found");
        }
    }

    public String getToken() {
        return null;
    }

    public long getTokenExpiredTs() {
        return 0L;
    }

    public Profile getProfile() {
        return null;
    }

    public void getLoginRecord(IPalmApiListener<LoginRecord> apiListener) {
    }

    public void getLastVerifyTime(IPalmApiListener<Long> apiListener) {
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isOSLoggedIn() {
        return false;
    }

    public void openPalmCenter(Activity activity, String accessToken) {
    }

    public void openUserProfile(Activity activity, String accessToken) {
    }

    public void showBindPhoneDialog(Activity activity) {
    }

    public void openBindingPhone(Activity activity, String accessToken) {
    }

    public interface IPalmAuthListener {
        void onSuccess(PalmAuthResult result);

        void onCancel();

        void onFailure(int errorCode, String errorMessage);
    }

    public interface IPalmStatusListener {
        void onSignIn(int status, String openId);

        void onSignOut(int status);

        /**
         * Sessions and receivers report a sign-in with its result; it reaches onSignIn(0, openId).
         */
        default void onSignIn(PalmAuthResult result) {
            onSignIn(0, result.getOpenid());
        }
    }

    public interface IPalmApiListener<T> {
        void onSuccess(T result);

        void onFailure(int errorCode, String errorMessage);
    }

    public interface IPalmProfileListener {
        void onChanged(Profile profile);
    }

    public interface IPalmLoggedListener {
        void onChanged(boolean logged);
    }

    /**
     * The signed-in user, read from the stored account JSON.
     */
    public static class Profile {
        public String avatarUrl;
        @SerializedName("nickName")
        public String nickname;
        @SerializedName("userName")
        public String username;
    }

    /**
     * How and when the user last signed in, as /sdk/account/login-type answers.
     */
    public static class LoginRecord {
        public String loginType;
        public long loginTime;
    }
}
