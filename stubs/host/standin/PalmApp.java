package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.auth.IPalmAuthService;

import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the palm app (package tech.palm.id) installed into Robolectric: a plain stand-in,
 * not the real app. Its auth service is reached through a Binder that runs the Parcel path as
 * across processes; its user is the AccountServer's.
 */
public class PalmApp {
    public static final String ACTION = "intent.action.PALM_ACCOUNT_AUTH";

    public volatile boolean signedIn = true;
    private final Application app;
    private final AccountServer server;
    /** For the next authorize call only. */
    private Bundle failure;
    private boolean cancelNext;

    private PalmApp(Application app, AccountServer server) {
        this.app = app;
        this.server = server;
    }

    public static PalmApp install(Application app, AccountServer server, String sdkVersion) {
        PalmApp palm = new PalmApp(app, server);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "tech.palm.id";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("palm_sdk_version", sdkVersion);
        pm.installPackage(info);

        ComponentName cn = new ComponentName(info.packageName, "tech.palm.id.AuthService");
        pm.addServiceIfNotPresent(cn);
        pm.addIntentFilterForService(cn, new IntentFilter(ACTION));
        IPalmAuthService.Stub stub = palm.new Service();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.onTransact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(info.packageName), cn, remote);
        shadowOf(app).setComponentNameAndServiceForBindService(cn, remote);
        // As on a device, unbinding does not report a disconnect.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.palm.id.account.AccountProvider";
        provider.packageName = info.packageName;
        provider.name = Provider.class.getName();
        pm.addOrUpdateProvider(provider);
        Robolectric.buildContentProvider(Provider.class).create(provider).get().palm = palm;
        return palm;
    }

    public void signIn() {
        signedIn = true;
        app.sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
    }

    public void signOut() {
        signedIn = false;
        app.sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
    }

    public void failNext(int code, String message) {
        failure = new Bundle();
        failure.putInt("error_code", code);
        failure.putString("error_message", message);
    }

    public void cancelNext() {
        cancelNext = true;
    }

    private static String appid(Bundle param) {
        param.setClassLoader(PalmAuthParam.class.getClassLoader());
        PalmAuthParam authParam = param.getParcelable("auth_param", PalmAuthParam.class);
        return authParam == null ? null : authParam.getAppid();
    }

    private class Service extends IPalmAuthService.Stub {
        @Override
        public void authorize(Bundle param, IPalmAuthResponse response) throws RemoteException {
            Bundle result = failure != null ? failure : new Bundle();
            failure = null;
            if (cancelNext) {
                cancelNext = false;
                response.onCancel();
                return;
            } else if (!result.containsKey("error_code")) {
                if (!signedIn) {
                    signIn();
                }
                result.putString("token_info", server.issueTokens(appid(param)));
                result.putString("user_info", server.profileJson(appid(param)));
            }
            response.setResult(result);
        }

        @Override
        public void getPalmStatus(Bundle param, IPalmAuthResponse response) throws RemoteException {
            Bundle result = new Bundle();
            if (signedIn) {
                result.putString("token_info", new JSONObject(Map.of("open_id", server.openId(appid(param)))).toString());
                result.putString("user_info", server.profileJson(appid(param)));
            } else {
                result.putInt("status", -102);
            }
            response.setResult(result);
        }

        @Override
        public void refreshToken(String refreshToken, Bundle param, IPalmAuthResponse response) throws RemoteException {
            Bundle result = new Bundle();
            String tokens = server.refresh(refreshToken);
            if (tokens != null) {
                result.putString("token_info", tokens);
            } else {
                result.putInt("error_code", 40055);
                result.putString("error_message", "token expired");
            }
            response.setResult(result);
        }
    }

    public static class Provider extends ContentProvider {
        PalmApp palm;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            AccountServer s = palm.server;
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            if ("/hash_info".equals(uri.getPath())) {
                cursor.addRow(new Object[]{"" + (s.avatarUrl + "" + s.nickName + "" + s.userName).hashCode()});
            } else if ("/logged".equals(uri.getPath()) && palm.signedIn) {
                cursor.addRow(new Object[]{s.userName});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
