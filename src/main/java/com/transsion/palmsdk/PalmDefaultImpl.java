/*
 * Implements the PalmID account interface. The constructor decides once whether this is the
 * configured app process and whether the bundled login classes are present, and those two flags
 * choose between the in-process XNManager store and the PalmAccProvider content URIs for the rest
 * of the object's life. In the main process, initSDK also starts background setup (key, token
 * refresh, linked palm app status, cloud config cache) and registers broadcast receivers.
 * Authorization first tries a bound connection to an installed palm app, then falls back to local
 * handling by PalmAuthManager or by the app's own auth service. Most public entry points also send
 * an AthenaCust analytics event before and after their work.
 */
package com.transsion.palmsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.athenacust.AthenaCust;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.account.StoreManager;
import com.transsion.palmsdk.account.TudcAccount;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.auth.PalmAuthConnection;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.auth.PalmStatusConnection;
import com.transsion.palmsdk.auth.SdkStatusReceiver;
import com.transsion.palmsdk.auth.TokenRefreshReceiver;
import com.transsion.palmsdk.auth.TokenRefresher;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.http.PalmHttpCallback;
import com.transsion.palmsdk.http.PalmHttpClient;
import com.transsion.palmsdk.util.PalmAppUtil;
import com.transsion.palmsdk.util.PalmUtil;
import com.transsion.palmsdk.util.ThreadExecutors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isMainProcess and isFullSDK are written only during construction and steer the other methods
 * between the in-process store and the content provider paths.
 */
public class PalmDefaultImpl extends PalmID {
    /**
     * Always the application context, taken in the constructor, so holding it for the object's
     * lifetime keeps no Activity alive and startActivity calls from it need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    final Context mContext;
    final PalmAuthParam mPalmAuthParam;
    /**
     * Created only by initSDK in the main process, so it stays null in any other process; logout
     * hands its listener to this receiver.
     */
    private SdkStatusReceiver mStatusReceiver;
    /**
     * True when palmInitialize finds the bundled login classes; when false, initSDK enables
     * XNManager lite mode and only the palm app path can finish an authorization.
     */
    boolean isFullSDK = false;
    /**
     * True when the configured app process is empty or matches the current process name; only the
     * main process reads and writes tokens through XNManager directly.
     */
    boolean isMainProcess = false;

    /**
     * setupApp is called on the param before initSDK, which then reads the app process, appid,
     * server mode and flags from the same param.
     */
    public PalmDefaultImpl(Context context, PalmAuthParam palmAuthParam) {
        this.mContext = context.getApplicationContext();
        this.mPalmAuthParam = palmAuthParam;
        palmAuthParam.setupApp(context);
        initSDK(this.mContext);
    }

    /**
     * Works out the process role, probes the login classes, and then either runs the main-process
     * setup (background task plus receivers) or only sets the global server mode.
     */
    private void initSDK(Context context) {
        // 7710 is the same id passed to every AthenaCust event in this class.
        AthenaAnalytics.init(context, "", 7710, false);
        GslbSdk.init(context, new String[]{"login.sample.example", "auth.sample.example", "cloud.sample.example"}, null);
        String appProcess = this.mPalmAuthParam.getAppProcess();
        // An empty app process means no process filter is set, so whichever process creates this
        // object counts as the main one.
        if (TextUtils.isEmpty(appProcess)) {
            this.isMainProcess = true;
        } else {
            // Resolve the name of the current process, falling back to the package name
            String processName = null;
            try {
                // Application.getProcessName exists only from API 28; older versions scan the
                // running processes for an entry whose pid equals this process's pid.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    processName = Application.getProcessName();
                } else {
                    int myPid = android.os.Process.myPid();
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    // getRunningAppProcesses can return null, in which case processName stays null
                    // and the package name fallback below applies.
                    if (runningAppProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                            if (processInfo.pid == myPid) {
                                processName = processInfo.processName;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any lookup failure is printed and ignored, leaving processName null so the
                // fallback below decides.
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(processName)) {
                // The package name is the default name of an app's main process, so when
                // appProcess equals the package name and the lookup fails, the process is still
                // treated as main; for example appProcess "x:remote" with a failed lookup gives
                // false.
                processName = this.mContext.getPackageName();
            }
            this.isMainProcess = TextUtils.equals(appProcess, processName);
        }
        // The probe class depends on the role, so a secondary process can count as full SDK from
        // the login screen class alone.
        this.isFullSDK = palmInitialize(this.isMainProcess);
        if (this.isMainProcess) {
            // The setup runs on the shared executor because it touches storage and may hit the
            // network; the receiver registrations after this block run on the calling thread and
            // do not wait for it.
            ThreadExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // SERVER_MODE is a static shared by the SDK, set here before applyKey and the
                    // token refresh use the server mode.
                    PalmConstants.SERVER_MODE = PalmDefaultImpl.this.mPalmAuthParam.getServerMode();
                    if (!PalmDefaultImpl.this.isFullSDK) {
                        XNManager.getInstance().enableLiteMode(PalmDefaultImpl.this.mPalmAuthParam);
                    }
                    // The key is applied before the token refresh and the login check so both run
                    // with this app's appid and server mode.
                    XNManager.getInstance().applyKey(PalmDefaultImpl.this.mContext, PalmDefaultImpl.this.mPalmAuthParam.getAppid(), PalmDefaultImpl.this.mPalmAuthParam.getServerMode());
                    TokenRefresher tokenRefresher = TokenRefresher.getInstance(PalmDefaultImpl.this.mContext);
                    // authParam is assigned before refresh so the shared refresher works with this
                    // instance's param.
                    tokenRefresher.authParam = PalmDefaultImpl.this.mPalmAuthParam;
                    tokenRefresher.refresh(null, true);
                    // The status link to the palm app is restored only when a session exists and
                    // the param asks to bind to the palm app.
                    boolean isLogged = XNManager.getInstance().isLogged(PalmDefaultImpl.this.mContext);
                    if (isLogged && PalmDefaultImpl.this.mPalmAuthParam.isBindTransID()) {
                        // linked_pkg is the package saved by the authorize success path when a
                        // palm app completed the sign-in.
                        String linkedPkg = StoreManager.of(context).store.loadString("linked_pkg");
                        Intent palmIntent = PalmAppUtil.getPalmIntent(context, true);
                        PalmUtil.LOG.d("palm id intent = " + palmIntent + " linkedPkg = " + linkedPkg);
                        // The link is rebuilt only when the palm app found now is the same package
                        // that signed the user in; a different or missing palm app skips it.
                        if (palmIntent != null && TextUtils.equals(palmIntent.getPackage(), linkedPkg)) {
                            // The connection has no status listener of its own; followPalmApp is
                            // set before connect, as listenPalmAppStatus also does.
                            PalmStatusConnection statusConnection = new PalmStatusConnection(context, palmIntent, PalmDefaultImpl.this.mPalmAuthParam, null);
                            statusConnection.followPalmApp = true;
                            statusConnection.connect();
                            // Runs after the connect call to compare the locally stored profile
                            // with the one the palm app reports.
                            PalmDefaultImpl.this.upProfileIfNeed(linkedPkg);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("appid", PalmDefaultImpl.this.mPalmAuthParam.getAppid());
                    bundle.putString("version", "2.0.0.39");
                    bundle.putBoolean("isLogged", isLogged);
                    // isLogged in this event is the value read before the link step, not rechecked
                    // afterwards.
                    new AthenaCust("sdk_init", 7710).trackCommon(bundle, null).submit();
                    // Runs last on the same background thread, so a slow config fetch delays
                    // nothing above it.
                    PalmDefaultImpl.this.initCloudConfig();
                }
            });
            // The receiver keeps the param so it can act on account change broadcasts for this
            // app.
            this.mStatusReceiver = new SdkStatusReceiver(this.mPalmAuthParam);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("intent.action.PALM_ID_CHANGE");
            // The system-wide registration for PALM_ID_CHANGE happens only when the palm app is
            // not ignored; from API 33 a receiver for broadcasts sent by another app must be
            // registered as exported.
            if (!this.mPalmAuthParam.ignorePalmApp()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.mContext.registerReceiver(this.mStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    this.mContext.registerReceiver(this.mStatusReceiver, intentFilter);
                }
            }
            intentFilter.addAction("intent.action.SILENT_LOGOUT");
            // The local broadcast registration listens for both PALM_ID_CHANGE and SILENT_LOGOUT,
            // even when ignorePalmApp skipped the system registration above.
            LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.mStatusReceiver, intentFilter);
            IntentFilter intentFilter2 = new IntentFilter();
            // TIME_TICK is delivered only to receivers registered at runtime, which gives
            // TokenRefreshReceiver a tick about once a minute plus a signal on connectivity
            // changes.
            intentFilter2.addAction(Intent.ACTION_TIME_TICK);
            intentFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // A new TokenRefreshReceiver is created for each branch and is not stored in a
                // field, so nothing here unregisters it.
                this.mContext.registerReceiver(new TokenRefreshReceiver(), intentFilter2, Context.RECEIVER_EXPORTED);
            } else {
                this.mContext.registerReceiver(new TokenRefreshReceiver(), intentFilter2);
            }
        } else {
            // A secondary process gets no receivers, no key, no token refresh and no cloud config;
            // it only shares the server mode.
            PalmConstants.SERVER_MODE = this.mPalmAuthParam.getServerMode();
        }
        PalmUtil.LOG.d("initSDK isFullSDK = " + this.isFullSDK + ", version = " + "2.0.0.39");
    }

    /**
     * Compares a hash published by the given palm app with a hash of the local profile and asks
     * XNManager to fetch account info again when they differ. Packages other than the two known
     * ones leave the cursor null, so nothing happens.
     */
    private void upProfileIfNeed(String pkg) {
        Cursor cursor = null;
        try {
            if ("tech.palm.id".equals(pkg)) {
                cursor = this.mContext.getContentResolver().query(Uri.parse("content://com.palm.id.account.AccountProvider/hash_info"), null, null, null, null);
            } else if ("com.rlk.mi".equals(pkg)) {
                cursor = this.mContext.getContentResolver().query(Uri.parse("content://com.palm.id.old.account.AccountProvider/hash_info"), null, null, null, null);
            }
            // Only the first row is read; an empty cursor or a null local profile ends the check
            // with no fetch.
            if (cursor != null && cursor.moveToNext()) {
                Profile profile = getProfile();
                if (profile != null) {
                    String osHashCode = cursor.getString(0);
                    // The three fields are joined as text, so a null field adds the word "null";
                    // for example "a", "b", "c" join to "abc", whose String.hashCode gives
                    // "96354", and that decimal text is compared with column 0.
                    String hashCode = "" + (profile.avatarUrl + "" + profile.nickname + "" + profile.username).hashCode();
                    PalmUtil.LOG.d("osHashCode = " + osHashCode + ", hashCode = " + hashCode);
                    if (!TextUtils.equals(osHashCode, hashCode)) {
                        // Passes true, unlike the two-argument getAccountInfo call that getProfile
                        // makes.
                        XNManager.getInstance().getAccountInfo(this.mContext, true);
                    }
                }
            }
        } catch (Exception e) {
            // Provider or parse errors are only logged; the finally block still closes the cursor.
            PalmUtil.LOG.d(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps a daily cache of the palm app config in the palm_config preferences. It returns early
     * on a fresh cache, no network or a failed request, and writes only after a response that
     * parses.
     */
    private void initCloudConfig() {
        SharedPreferences sharedPreferences;
        Map map;
        HashMap hashMap;
        PalmHttpClient httpClient;
        try {
            Context context = this.mContext;
            // Before the user unlocks the device after boot, credential-protected storage is
            // unavailable, so the device-protected storage context is used; from API 24
            // isUserUnlocked reports this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked()) {
                    context = this.mContext.createDeviceProtectedStorageContext();
                }
            }
            sharedPreferences = context.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
            String string = sharedPreferences.getString("palm_app_array", null);
            // A missing timestamp reads as 0, which is far in the past, so the freshness check
            // fails.
            long j = sharedPreferences.getLong("palm_update_time", 0L);
            // The cache is fresh for a day. Math.abs also treats a timestamp up to a
            // day in the future as fresh, for example after the clock is moved back. A missing
            // palm_app_array always forces a fetch.
            if (string != null && Math.abs(System.currentTimeMillis() - j) <= DateUtils.DAY_IN_MILLIS) {
                return;
            }
            // When isNetworkConnected returns false, the fetch is skipped and the cache is left
            // untouched.
            if (!PalmAppUtil.isNetworkConnected(this.mContext)) {
                return;
            }
            map = PalmAppUtil.getConfigParams(this.mContext);
            hashMap = new HashMap();
            hashMap.put("Client-ID", "CLIENT_ID_PLACEHOLDER");
            httpClient = PalmHttpClient.getInstance();
        } catch (Exception e) {
            return;
        }
        String str;
        try {
            // A thrown request error is logged and treated like an empty response, so the cache
            // stays as it was.
            str = httpClient.getPalmAppConfig(hashMap, map);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            str = null;
        }
        if (str == null) {
            return;
        }
        try {
            // A response without a cloudClientConfigs array throws here, so the catch below logs
            // it and nothing is saved, because apply is never reached.
            JSONArray jSONArray = new JSONObject(str).getJSONArray("cloudClientConfigs");
            // The whole raw response is stored under cloudClientConfigs whether or not a matching
            // entry follows.
            SharedPreferences.Editor editor = sharedPreferences.edit().putString("cloudClientConfigs", str);
            int i = 0;
            while (true) {
                // The loop ends at the first entry whose type is 17; later entries with the same
                // type are ignored.
                if (i >= jSONArray.length()) {
                    break;
                }
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                if (jSONObject.getInt("type") == 17) {
                    // Only a matching entry refreshes palm_app_array and the timestamp; without
                    // one the old timestamp stays, so the next call fetches again.
                    editor.putString("palm_app_array", jSONObject.getJSONObject("configMap").toString()).putLong("palm_update_time", System.currentTimeMillis());
                    break;
                }
                i++;
            }
            // apply writes in the background, and the raw response and the config entry are saved
            // together in one edit.
            editor.apply();
        } catch (Exception e2) {
            PalmUtil.LOG.e(Log.getStackTraceString(e2));
        }
    }

    /**
     * Binds to the auth service in the app's own package with the auth param in the extras, for
     * processes that cannot run PalmAuthManager directly. It tries at most twice and stops at the
     * first connect that returns true.
     */
    final void startLocAuthService(IPalmAuthListener iPalmAuthListener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("auth_param", this.mPalmAuthParam.copy());
        Intent intent = new Intent("intent.action.PALM_ACCOUNT_AUTH");
        intent.setPackage(this.mContext.getPackageName());
        for (int i = 0; i < 2; i++) {
            if (new PalmAuthConnection(this.mContext, intent, bundle, iPalmAuthListener, this.isMainProcess).connect()) {
                return;
            }
        }
    }

    /**
     * Probes the classpath by name: the main process needs the PalmInitialize API class, other
     * processes need the login Activity class. A ClassNotFoundException or any other Exception
     * gives false.
     */
    public boolean palmInitialize(boolean isMainProcess) {
        if (isMainProcess) {
            try {
                Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
                return true;
            } catch (Exception unused) {
                return false;
            }
        }
        try {
            Class.forName("com.transsion.xuanniao.account.login.view.LoginActivity");
            return true;
        } catch (Exception unused2) {
            return false;
        }
    }

    @Override
    public void authorize(final Context context, final IPalmAuthListener iPalmAuthListener) {
        // Delegates with silent false, so the user may see the palm app or the local login screen.
        authorize(context, false, iPalmAuthListener);
    }

    /**
     * Sends the start event, wraps the caller's listener, then ends in one of four ways: no
     * network fails with 40103, an existing session succeeds at once from the stored token, and
     * otherwise a background task tries the palm app and then the local login. The silent checks
     * run inside that task.
     */
    @Override
    public void authorize(final Context context, final boolean silent, final IPalmAuthListener iPalmAuthListener) {
        final Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        // Only an Activity context adds its simple class name as ti_s_source; an application
        // context sends the event without it.
        if (context instanceof Activity) {
            bundle.putString("ti_s_source", context.getClass().getSimpleName());
        }
        new AthenaCust("sdk_start_auth", 7710).trackCommon(bundle, null).submit();
        // The wrapper forwards results to a listener that may be null and, when the param names an
        // intent activity, sends success to that Activity instead of the caller's listener.
        final IPalmAuthListener iPalmAuthListener2 = new IPalmAuthListener() {
            @Override
            public void onSuccess(PalmAuthResult palmAuthResult) {
                PalmUtil.LOG.d("onSuccess");
                String intentActivity = PalmDefaultImpl.this.mPalmAuthParam.getIntentActivity();
                // With no intent activity, success goes to the caller's listener; with one, the
                // caller's listener does not receive onSuccess.
                if (TextUtils.isEmpty(intentActivity)) {
                    IPalmAuthListener iPalmAuthListener3 = iPalmAuthListener;
                    if (iPalmAuthListener3 != null) {
                        iPalmAuthListener3.onSuccess(palmAuthResult);
                        return;
                    }
                    return;
                }
                // Both extras default to empty strings, so a JSON error still launches the
                // activity with empty token_info or user_info.
                String str = "";
                String str2 = "";
                try {
                    str = new JSONObject().put("access_token", palmAuthResult.getAccessToken()).put("refresh_token", palmAuthResult.getRefreshToken()).put("open_id", palmAuthResult.getOpenid()).toString();
                    // user_info is filled only when a nickname or a user name is present; the
                    // avatar alone is not enough.
                    if (palmAuthResult.getNickName() != null || palmAuthResult.getUserName() != null) {
                        str2 = new JSONObject().put("nickName", palmAuthResult.getNickName()).put("userName", palmAuthResult.getUserName()).put("avatarUrl", palmAuthResult.getAvatarUrl()).toString();
                    }
                } catch (Exception e) {
                    PalmUtil.LOG.e(Log.getStackTraceString(e));
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("token_info", str);
                bundle2.putString("user_info", str2);
                try {
                    // setClassName with this app's context targets an Activity class inside the
                    // host app by name.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(PalmDefaultImpl.this.mContext, intentActivity);
                    // A new task is needed because the launch uses the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle2);
                    PalmDefaultImpl.this.mContext.startActivity(intent);
                } catch (Exception e2) {
                    PalmUtil.LOG.e(Log.getStackTraceString(e2));
                }
            }

            @Override
            public void onCancel() {
                PalmUtil.LOG.d("onCancel");
                // Cancel and failure are forwarded in every mode, including the intent activity
                // mode.
                IPalmAuthListener iPalmAuthListener3 = iPalmAuthListener;
                if (iPalmAuthListener3 != null) {
                    iPalmAuthListener3.onCancel();
                }
            }

            @Override
            public void onFailure(int i, String str) {
                PalmUtil.LOG.d("onFailure errorCode = " + i + ", errorMessage = " + str);
                IPalmAuthListener iPalmAuthListener3 = iPalmAuthListener;
                if (iPalmAuthListener3 != null) {
                    iPalmAuthListener3.onFailure(i, str);
                }
            }
        };
        // The network check comes before the session check, so an already signed-in user who is
        // offline still gets 40103.
        if (!PalmAppUtil.isNetworkConnected(this.mContext)) {
            iPalmAuthListener2.onFailure(40103, "network unavailable");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40103);
            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
        } else if (isLoggedIn()) {
            iPalmAuthListener2.onSuccess(new PalmAuthResult(XNManager.getInstance().getToken(this.mContext), XNManager.getInstance().getAccountInfo(this.mContext)));
            PalmUtil.LOG.d("palm id is already logged in");
        } else {
            if (this.isMainProcess) {
                // The key is applied again in the main process so the local login uses this app's
                // appid and server mode.
                XNManager.getInstance().applyKey(this.mContext, this.mPalmAuthParam.getAppid(), this.mPalmAuthParam.getServerMode());
            }
            ThreadExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // bundle2 carries the user_info built when the palm app succeeds, so the next
                    // setResult can merge it into the result bundle.
                    final Bundle bundle2 = new Bundle();
                    final IPalmAuthListener iPalmAuthListener3 = iPalmAuthListener2;
                    // The request is built before any path is chosen, because the local fallback
                    // and the 49999 case below both hand this same request to PalmAuthManager.
                    final PalmAuthRequest palmAuthRequest = new PalmAuthRequest(PalmDefaultImpl.this.mPalmAuthParam, PalmDefaultImpl.this.isFullSDK, new IPalmAuthResponse.Stub() {
                        @Override
                        public void onCancel() throws RemoteException {
                            iPalmAuthListener3.onCancel();
                            bundle.putString("ti_s_result", "cancel");
                            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                        }

                        @Override
                        public void setResult(Bundle bundle3) throws RemoteException {
                            // Merged keys from the palm app path override keys of the same name in
                            // the result, and clear stops them from leaking into a later result.
                            if (bundle2.size() > 0) {
                                bundle3.putAll(bundle2);
                                bundle2.clear();
                            }
                            // A token_info key marks success; any other bundle counts as a
                            // failure.
                            if (bundle3.containsKey("token_info")) {
                                iPalmAuthListener3.onSuccess(new PalmAuthResult(bundle3));
                                PalmDefaultImpl.this.notifyLoggedListener(true);
                                // linked_bd is saved only when the result carries it; a missing
                                // value leaves the old saved value in place.
                                String string = bundle3.getString("linked_bd");
                                if (string != null) {
                                    StoreManager.of(PalmDefaultImpl.this.mContext).store.saveString("linked_bd", string);
                                }
                                bundle.putString("ti_s_result", "success");
                                new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                                return;
                            }
                            // A failure bundle without error_code reports code 0, and
                            // error_message may be null.
                            int i2 = bundle3.getInt("error_code", 0);
                            String string2 = bundle3.getString("error_message");
                            iPalmAuthListener3.onFailure(i2, string2);
                            bundle.putString("ti_s_result", "failure");
                            bundle.putInt("errcode", i2);
                            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                        }
                    });
                    // When the param names a TudcAccount store, it is cleared before each new
                    // authorization.
                    if (PalmDefaultImpl.this.mPalmAuthParam.hasTudc()) {
                        TudcAccount.of(PalmDefaultImpl.this.mPalmAuthParam.getTudcSpName()).clear(PalmDefaultImpl.this.mContext);
                    }
                    // The silent checks run in order: support in the palm app, then an OS sign-in,
                    // then the user_log_out flag. The first one that fails reports its code and
                    // ends the task with no palm app or local attempt.
                    if (silent) {
                        // Silent mode needs a palm app whose sdk version is at least 1.0.2.05
                        boolean supportSilent = false;
                        try {
                            // Without GET_META_DATA metaData is null. NameNotFoundException leaves
                            // supportSilent false.
                            Bundle metaData = PalmDefaultImpl.this.mContext.getPackageManager().getApplicationInfo("tech.palm.id", PackageManager.GET_META_DATA).metaData;
                            if (metaData != null && metaData.getString("palm_sdk_version", "").compareTo("1.0.2.05") >= 0) {
                                supportSilent = true;
                            }
                        } catch (Exception unused) {
                        }
                        if (!supportSilent) {
                            iPalmAuthListener2.onFailure(40102, "not support silent mode");
                            return;
                        } else if (!PalmDefaultImpl.this.isOSLoggedIn()) {
                            iPalmAuthListener2.onFailure(40105, "palm id not login");
                            return;
                        } else {
                            try {
                                // user_log_out is written true by logout; a read error is ignored
                                // and lets the silent flow go on.
                                if (PalmDefaultImpl.this.mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("user_log_out", false)) {
                                    iPalmAuthListener2.onFailure(30000, "user logout before");
                                    return;
                                }
                            } catch (Exception unused) {
                            }
                        }
                    }
                    // With ignorePalmApp set, palmIntent is null and the flow goes straight to the
                    // local fallback below.
                    Intent palmIntent = PalmDefaultImpl.this.mPalmAuthParam.ignorePalmApp() ? null : PalmAppUtil.getPalmIntent(PalmDefaultImpl.this.mContext, false);
                    PalmUtil.LOG.d("palm id intent = " + palmIntent);
                    if (palmIntent != null) {
                        PalmAuthParam copy = PalmDefaultImpl.this.mPalmAuthParam.copy();
                        // Without the full SDK the pre-login screen is turned off in the param
                        // sent to the palm app; mPalmAuthParam itself is left unchanged.
                        if (!PalmDefaultImpl.this.isFullSDK) {
                            copy.setShowPreLogin(false);
                        }
                        Bundle bundle3 = new Bundle();
                        bundle3.putParcelable("auth_param", copy);
                        // host_mode is taken from the palm intent's own extra and defaults to
                        // false.
                        bundle3.putBoolean("host_mode", palmIntent.getBooleanExtra("host_mode", false));
                        if (silent) {
                            bundle3.putBoolean("silent_mode", true);
                        }
                        // Receives the palm app's result, stores the tokens where this process can
                        // reach them, and turns code 49999 into the local login path.
                        IPalmAuthListener iPalmAuthListener4 = new IPalmAuthListener() {
                            @Override
                            public void onSuccess(PalmAuthResult palmAuthResult) {
                                String str = null;
                                if (palmAuthResult.getNickName() != null || palmAuthResult.getUserName() != null) {
                                    try {
                                        // openId is added here, unlike the user_info that the
                                        // wrapper builds for the intent activity.
                                        str = new JSONObject().put("nickName", palmAuthResult.getNickName()).put("userName", palmAuthResult.getUserName()).put("avatarUrl", palmAuthResult.getAvatarUrl()).put("openId", palmAuthResult.getOpenid()).toString();
                                        bundle2.putString("user_info", str);
                                    } catch (Exception e) {
                                        PalmUtil.LOG.e(Log.getStackTraceString(e));
                                    }
                                }
                                // The main process writes to XNManager directly; other processes
                                // insert into the PalmAccProvider token path, whose account,
                                // aToken and rToken columns carry the same values.
                                if (PalmDefaultImpl.this.isMainProcess) {
                                    if (str != null) {
                                        XNManager.getInstance().setAccountInfo(PalmDefaultImpl.this.mContext, str);
                                    }
                                    XNManager.getInstance().setToken(PalmDefaultImpl.this.mContext, palmAuthResult.getAccessToken(), palmAuthResult.getRefreshToken());
                                    // The palm app that signed in is the one the start checks the session against.
                                    StoreManager.of(PalmDefaultImpl.this.mContext).store.saveString("linked_pkg", palmIntent.getPackage());
                                } else {
                                    try {
                                        ContentValues contentValues = new ContentValues(3);
                                        // The account column is left out when no user info was
                                        // built, so only the two tokens are inserted.
                                        if (str != null) {
                                            contentValues.put("account", str);
                                        }
                                        contentValues.put("aToken", palmAuthResult.getAccessToken());
                                        contentValues.put("rToken", palmAuthResult.getRefreshToken());
                                        PalmDefaultImpl.this.mContext.getContentResolver().insert(Uri.parse("content://" + PalmAccProvider.getAuthority(PalmDefaultImpl.this.mContext) + "/token"), contentValues);
                                    } catch (Exception e2) {
                                        PalmUtil.LOG.e(Log.getStackTraceString(e2));
                                    }
                                }
                                // The tokens are stored before the caller and the logged listeners
                                // are told about the success.
                                iPalmAuthListener2.onSuccess(palmAuthResult);
                                PalmDefaultImpl.this.notifyLoggedListener(true);
                            }

                            @Override
                            public void onCancel() {
                                iPalmAuthListener2.onCancel();
                            }

                            @Override
                            public void onFailure(int i, String str) {
                                // Code 49999 sends the user to the local login, chosen the same
                                // way as the fallback below: PalmAuthManager in the main process,
                                // the local auth service elsewhere.
                                if (i == 49999) {
                                    if (PalmDefaultImpl.this.isFullSDK) {
                                        if (PalmDefaultImpl.this.isMainProcess) {
                                            PalmAuthManager.getInstance(PalmDefaultImpl.this.mContext).handleAuthRequest(palmAuthRequest);
                                            return;
                                        } else {
                                            PalmDefaultImpl.this.startLocAuthService(iPalmAuthListener2);
                                            return;
                                        }
                                    }
                                    return;
                                }
                                iPalmAuthListener2.onFailure(i, str);
                            }
                        };
                        // Two connection attempts; success returns, and if both fail the code
                        // falls through to the local login below.
                        for (int i = 0; i < 2; i++) {
                            if (new PalmAuthConnection(PalmDefaultImpl.this.mContext, palmIntent, bundle3, iPalmAuthListener4, PalmDefaultImpl.this.isMainProcess).connect()) {
                                return;
                            }
                        }
                    }
                    // The local login needs the bundled login classes; the main process hands the
                    // request to PalmAuthManager, other processes bind to the local auth service.
                    if (PalmDefaultImpl.this.isFullSDK) {
                        if (PalmDefaultImpl.this.isMainProcess) {
                            PalmAuthManager.getInstance(PalmDefaultImpl.this.mContext).handleAuthRequest(palmAuthRequest);
                        } else {
                            PalmDefaultImpl.this.startLocAuthService(iPalmAuthListener2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Authorizes with a caller-supplied param instead of mPalmAuthParam. It succeeds only through
     * a silent PalmAuthManager request when XNManager already holds a session, and reports 40105
     * otherwise. The analytics event carries both appids.
     */
    @Override
    @Deprecated
    public void authorize(final PalmAuthParam palmAuthParam, final IPalmAuthListener iPalmAuthListener) {
        final Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("appid_v", palmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_start_auth", 7710).trackCommon(bundle, null).submit();
        if (!PalmAppUtil.isNetworkConnected(this.mContext)) {
            // The listener may be null here; the failure event is sent either way.
            if (iPalmAuthListener != null) {
                iPalmAuthListener.onFailure(40103, "network unavailable");
            }
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40103);
            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
            return;
        }
        ThreadExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The session is checked on the background thread, after the network check has
                // passed on the calling thread.
                boolean isLogged = XNManager.getInstance().isLogged(PalmDefaultImpl.this.mContext);
                final PalmAuthRequest palmAuthRequest = new PalmAuthRequest(palmAuthParam, PalmDefaultImpl.this.isFullSDK, new IPalmAuthResponse.Stub() {
                    @Override
                    public void onCancel() throws RemoteException {
                        IPalmAuthListener iPalmAuthListener2 = iPalmAuthListener;
                        if (iPalmAuthListener2 != null) {
                            iPalmAuthListener2.onCancel();
                        }
                        bundle.putString("ti_s_result", "cancel");
                        new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                    }

                    @Override
                    public void setResult(Bundle bundle2) throws RemoteException {
                        // Same result contract as in the main authorize: token_info means success,
                        // and a missing error_code reads as 0.
                        if (bundle2.containsKey("token_info")) {
                            IPalmAuthListener iPalmAuthListener2 = iPalmAuthListener;
                            if (iPalmAuthListener2 != null) {
                                iPalmAuthListener2.onSuccess(new PalmAuthResult(bundle2));
                            }
                            bundle.putString("ti_s_result", "success");
                            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                            return;
                        }
                        int i = bundle2.getInt("error_code", 0);
                        String string = bundle2.getString("error_message");
                        IPalmAuthListener iPalmAuthListener3 = iPalmAuthListener;
                        if (iPalmAuthListener3 != null) {
                            iPalmAuthListener3.onFailure(i, string);
                        }
                        bundle.putString("ti_s_result", "failure");
                        bundle.putInt("errcode", i);
                        new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(bundle, null).submit();
                    }
                });
                PalmAuthManager authManager = PalmAuthManager.getInstance(PalmDefaultImpl.this.mContext);
                // A session already exists, so the request is marked silent and handled in-process
                // whatever the process role.
                if (isLogged) {
                    palmAuthRequest.setSilentMode(true);
                    authManager.handleAuthRequest(palmAuthRequest);
                    return;
                }
                IPalmAuthListener iPalmAuthListener2 = iPalmAuthListener;
                if (iPalmAuthListener2 != null) {
                    // Without a session the request built above is not used.
                    iPalmAuthListener2.onFailure(40105, "palm id not login");
                }
            }
        });
    }

    /**
     * Binds to the palm app's status service and relays sign-in and sign-out to the caller, with
     * analytics for each. Only the main process may listen, and nothing happens when the palm app
     * is ignored or not found.
     */
    @Override
    @Deprecated
    public void listenPalmAppStatus(IPalmStatusListener iPalmStatusListener) {
        if (!this.isMainProcess) {
            PalmUtil.LOG.d("only allow main process to listen PalmID status");
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_listen", 7710).trackCommon(bundle, null).submit();
        Intent palmIntent = this.mPalmAuthParam.ignorePalmApp() ? null : PalmAppUtil.getPalmIntent(this.mContext, true);
        PalmUtil.LOG.d("palm id intent = " + palmIntent);
        if (palmIntent != null) {
            final IPalmStatusListener iPalmStatusListener2 = iPalmStatusListener;
            // The wrapper lets the caller pass null and still sends the listen callback events.
            IPalmStatusListener statusListener = new IPalmStatusListener() {
                @Override
                public void onSignIn(int i, String str) {
                    IPalmStatusListener iPalmStatusListener3 = iPalmStatusListener2;
                    if (iPalmStatusListener3 != null) {
                        iPalmStatusListener3.onSignIn(i, str);
                    }
                    // The same bundle is reused for each callback, so keys put by an earlier
                    // callback stay in later events.
                    bundle.putString("ti_s_result", "in");
                    new AthenaCust("sdk_listen_callback", 7710).trackCommon(bundle, null).submit();
                }

                @Override
                public void onSignOut(int i) {
                    IPalmStatusListener iPalmStatusListener3 = iPalmStatusListener2;
                    if (iPalmStatusListener3 != null) {
                        iPalmStatusListener3.onSignOut(i);
                    }
                    bundle.putString("ti_s_result", "out");
                    bundle.putInt("status", i);
                    new AthenaCust("sdk_listen_callback", 7710).trackCommon(bundle, null).submit();
                }
            };
            PalmStatusConnection statusConnection = new PalmStatusConnection(this.mContext, palmIntent, this.mPalmAuthParam, statusListener);
            // followPalmApp is set before connect, as in the main-process setup in initSDK.
            statusConnection.followPalmApp = true;
            // After two failed connection attempts, sign-out is reported with status -109; the
            // wrapper sends the same analytics event a real sign-out would.
            for (int i = 0; i < 2; i++) {
                if (statusConnection.connect()) {
                    return;
                }
            }
            statusListener.onSignOut(-109);
        }
    }

    @Override
    public void logout(IPalmApiListener<Boolean> iPalmApiListener) {
        // Delegates with force false, so the network must be available.
        logout(false, iPalmApiListener);
    }

    @Override
    public void logout(boolean force, IPalmApiListener<Boolean> iPalmApiListener) {
        // The sdk_logout event is sent before any check, so it is recorded even for calls that
        // fail.
        Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_logout", 7710).trackCommon(bundle, null).submit();
        // The process check comes first because mStatusReceiver exists only in the main process. A
        // true force skips the network check.
        if (!this.isMainProcess) {
            if (iPalmApiListener != null) {
                iPalmApiListener.onFailure(40106, "not main process");
            }
        } else if (!force && !PalmAppUtil.isNetworkConnected(this.mContext)) {
            if (iPalmApiListener != null) {
                iPalmApiListener.onFailure(40103, "network unavailable");
            }
        } else if (XNManager.getInstance().isLogged(this.mContext)) {
            if (iPalmApiListener != null) {
                // No result is reported here; the listener is handed to mStatusReceiver, which
                // initSDK registered for SILENT_LOGOUT.
                this.mStatusReceiver.logoutListener = iPalmApiListener;
            }
            PalmUtil.LOG.d("logout");
            // A user's logout keeps silent sign-in off until the next sign-in.
            this.mContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("user_log_out", true).apply();
            // force is passed on to the silent logout unchanged.
            XNManager.getInstance().silentLogout(this.mContext, force);
        } else if (iPalmApiListener != null) {
            iPalmApiListener.onSuccess(Boolean.TRUE);
        }
    }

    /**
     * Validates the arguments, checks the network, then calls the API asynchronously with the
     * access token as a bearer header and the appid as Client-ID. Results come back through
     * PalmHttpCallback and are relayed with an analytics event.
     */
    @Override
    public void callOpenApi(final String apiPath, final String accessToken, Map<String, Object> map, final IPalmApiListener<String> iPalmApiListener) {
        final Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        bundle.putString("param", apiPath);
        new AthenaCust("sdk_openapi", 7710).trackCommon(bundle, null).submit();
        // Both apiPath and accessToken must be non-empty; otherwise the code at the end reports
        // 40101 without touching the network.
        if (!TextUtils.isEmpty(apiPath) && !TextUtils.isEmpty(accessToken)) {
            if (!PalmAppUtil.isNetworkConnected(this.mContext)) {
                if (iPalmApiListener != null) {
                    iPalmApiListener.onFailure(40103, "network unavailable");
                }
                bundle.putString("ti_s_result", "failure");
                bundle.putInt("errcode", 40103);
                new AthenaCust("sdk_openapi_callback", 7710).trackCommon(bundle, null).submit();
                return;
            }
            HashMap hashMap = new HashMap();
            // For example an accessToken of "abc" gives the header value "Bearer abc".
            hashMap.put("Authorization", "Bearer " + accessToken);
            // Unlike the cloud config request, the Client-ID here is this app's appid.
            hashMap.put("Client-ID", this.mPalmAuthParam.getAppid());
            PalmHttpClient.getInstance().callOpenApi(apiPath, hashMap, map, new PalmHttpCallback() {
                @Override
                public void onFailure(int i, String str4) {
                    if (iPalmApiListener != null) {
                        iPalmApiListener.onFailure(i, str4);
                    }
                    bundle.putString("ti_s_result", "failure");
                    bundle.putInt("errcode", i);
                    new AthenaCust("sdk_openapi_callback", 7710).trackCommon(bundle, null).submit();
                }

                @Override
                public void onSuccess(Object obj) {
                    // The success value is cast to String, so a non-String result would throw
                    // inside this callback.
                    String str4 = (String) obj;
                    if (iPalmApiListener != null) {
                        iPalmApiListener.onSuccess(str4);
                    }
                    bundle.putString("ti_s_result", "success");
                    new AthenaCust("sdk_openapi_callback", 7710).trackCommon(bundle, null).submit();
                }
            });
            return;
        }
        if (iPalmApiListener != null) {
            iPalmApiListener.onFailure(40101, "invalid arguments");
        }
        bundle.putString("ti_s_result", "failure");
        bundle.putInt("errcode", 40101);
        new AthenaCust("sdk_openapi_callback", 7710).trackCommon(bundle, null).submit();
    }

    @Override
    public void refreshToken(IPalmApiListener<String> iPalmApiListener) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_refresh_token", 7710).trackCommon(bundle, null).submit();
        TokenRefresher.getInstance(this.mContext).refresh(iPalmApiListener, false);
    }

    @Override
    public String getToken() {
        Cursor cursor = null;
        try {
            if (this.isMainProcess) {
                return XNManager.getInstance().getToken(this.mContext);
            }
            cursor = this.mContext.getContentResolver().query(Uri.parse("content://" + PalmAccProvider.getAuthority(this.mContext) + "/token"), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long getTokenExpiredTs() {
        return XNManager.getInstance().getTokenExpiredTs(this.mContext);
    }

    @Override
    public Profile getProfile() {
        Cursor cursor = null;
        String accountInfo = null;
        try {
            if (this.isMainProcess) {
                accountInfo = XNManager.getInstance().getAccountInfo(this.mContext);
            } else {
                cursor = this.mContext.getContentResolver().query(Uri.parse("content://" + PalmAccProvider.getAuthority(this.mContext) + "/profile"), null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    accountInfo = cursor.getString(0);
                }
            }
            if (accountInfo != null) {
                return new Gson().fromJson(accountInfo, Profile.class);
            }
            return null;
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void getLoginRecord(final IPalmApiListener<LoginRecord> iPalmApiListener) {
        if (iPalmApiListener != null) {
            XNManager.getInstance().getLoginRecord(this.mContext, 0, new IPalmApiListener<String>() {
                @Override
                public void onSuccess(String str) {
                    try {
                        if (TextUtils.isEmpty(str)) {
                            iPalmApiListener.onSuccess(null);
                        } else {
                            iPalmApiListener.onSuccess(new Gson().fromJson(str, LoginRecord.class));
                        }
                    } catch (Exception e) {
                        iPalmApiListener.onFailure(40104, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, String str) {
                    iPalmApiListener.onFailure(i, str);
                }
            });
        } else {
            Log.e("PalmID", "invalid arguments");
        }
    }

    @Override
    public void getLastVerifyTime(final IPalmApiListener<Long> iPalmApiListener) {
        if (iPalmApiListener != null) {
            XNManager.getInstance().getLoginRecord(this.mContext, 1, new IPalmApiListener<String>() {
                @Override
                public void onSuccess(String str) {
                    try {
                        if (TextUtils.isEmpty(str)) {
                            iPalmApiListener.onSuccess(0L);
                        } else {
                            iPalmApiListener.onSuccess(Long.valueOf(str));
                        }
                    } catch (Exception e) {
                        iPalmApiListener.onFailure(40104, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, String str) {
                    iPalmApiListener.onFailure(i, str);
                }
            });
        } else {
            Log.e("PalmID", "invalid arguments");
        }
    }

    @Override
    public boolean isLoggedIn() {
        Cursor cursor = null;
        try {
            if (this.isMainProcess) {
                return XNManager.getInstance().isLogged(this.mContext);
            }
            cursor = this.mContext.getContentResolver().query(Uri.parse("content://" + PalmAccProvider.getAuthority(this.mContext) + "/status"), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0) == 1;
            }
            return false;
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isOSLoggedIn() {
        Cursor cursor = null;
        try {
            Intent palmIntent = PalmAppUtil.getPalmIntent(this.mContext, true);
            if (palmIntent != null) {
                String str = palmIntent.getPackage();
                if ("tech.palm.id".equals(str)) {
                    cursor = this.mContext.getContentResolver().query(Uri.parse("content://com.palm.id.account.AccountProvider/logged"), null, null, null, null);
                } else if ("com.rlk.mi".equals(str)) {
                    cursor = this.mContext.getContentResolver().query(Uri.parse("content://com.palm.id.old.account.AccountProvider/logged"), null, null, null, null);
                }
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Parses the profile JSON once and passes the same Profile to each listener in
     * profileListeners. A parse error or a throwing listener is only logged, and the catch sits
     * outside the loop, so the listeners after it are skipped.
     */
    public void notifyProfileListener(String str) {
        try {
            Profile profile = new Gson().fromJson(str, Profile.class);
            if (profile != null) {
                for (IPalmProfileListener iPalmProfileListener : this.profileListeners) {
                    iPalmProfileListener.onChanged(profile);
                }
            } else {
                Log.d("PalmSDK", "notifyProfileListener newProfile = null");
            }
        } catch (Exception e) {
            PalmUtil.LOG.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Called after a successful authorization with true. A listener that throws stops the loop,
     * and the error is only logged.
     */
    public void notifyLoggedListener(boolean logged) {
        try {
            for (IPalmLoggedListener iPalmLoggedListener : this.loggedListeners) {
                iPalmLoggedListener.onChanged(logged);
            }
        } catch (Exception e) {
            PalmUtil.LOG.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the same param object the SDK uses, so changes a caller makes to it are seen by this
     * instance.
     */
    public PalmAuthParam getPalmAuthParam() {
        return this.mPalmAuthParam;
    }

    @Override
    public void openPalmCenter(Activity activity, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_open_palm_center", 7710).trackCommon(bundle, null).submit();
        if (activity == null) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            // The session state is only logged; the screen opens whether or not the user is signed
            // in.
            PalmUtil.LOG.d("isLogged = " + isLoggedIn());
            if (this.isFullSDK) {
                activity.startActivity(new Intent(this.mContext, Class.forName("com.transsion.xuanniao.account.center.view.UserCenterActivity")));
            } else {
                Intent intent = new Intent();
                intent.setClassName("tech.palm.id", "com.transsion.xuanniao.account.center.view.UserCenterActivity");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    @Override
    public void openUserProfile(Activity activity, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_open_user_profile", 7710).trackCommon(bundle, null).submit();
        if (activity == null) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            PalmUtil.LOG.d("isLogged = " + isLoggedIn());
            if (this.isFullSDK) {
                activity.startActivity(new Intent(this.mContext, Class.forName("com.transsion.xuanniao.account.center.view.PersonInfoActivity")));
            } else {
                Intent intent = new Intent();
                intent.setClassName("tech.palm.id", "com.transsion.xuanniao.account.center.view.PersonInfoActivity");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    @Override
    public void showBindPhoneDialog(Activity activity) {
        if (activity != null) {
            XNManager.getInstance().showBindPhoneDialog(activity);
        }
    }

    @Override
    public void openBindingPhone(Activity activity, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", this.mPalmAuthParam.getAppid());
        bundle.putString("version", "2.0.0.39");
        new AthenaCust("sdk_open_bind_phone", 7710).trackCommon(bundle, null).submit();
        if (activity == null) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            PalmUtil.LOG.d("isLogged = " + isLoggedIn());
            if (this.isFullSDK) {
                // Request code 200 is what the calling Activity receives in onActivityResult when
                // the binding screen finishes.
                activity.startActivityForResult(new Intent(this.mContext, Class.forName("com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity")), 200);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }
}
