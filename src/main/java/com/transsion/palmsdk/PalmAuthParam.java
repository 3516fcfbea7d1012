/*
 * Carries the host app's sign-in settings across process boundaries as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, with booleans as
 * ints, so the two must change together. copy makes an independent instance through a Parcel round
 * trip, and the SDK passes such copies under auth_param in the Bundles it gives its sessions.
 * pkgName and appSign have no setters: they come only from setupApp or from a Parcel.
 */
package com.transsion.palmsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * What the host app tells the SDK at start: its app id and scopes, its main process, the server,
 * and how sign-in may run. setupApp adds the app's package name and signature.
 */
public class PalmAuthParam implements Parcelable {
    private String appid;
    private String scopes;
    private String appProcess;
    private int serverMode;
    private boolean bindTransID;
    private boolean ignorePalmApp;
    private boolean showPreLogin;
    private String intentActivity;
    /**
     * Name of the SharedPreferences file of an older sign-in; hasTudc is true when it is
     * non-empty.
     */
    private String tudcSpName;
    private String pkgName;
    private String appSign;

    public PalmAuthParam() {
    }

    /**
     * Nonzero ints read as true. Any field added must be read here at the same position
     * writeToParcel writes it.
     */
    protected PalmAuthParam(Parcel in) {
        appid = in.readString();
        scopes = in.readString();
        appProcess = in.readString();
        serverMode = in.readInt();
        bindTransID = in.readInt() != 0;
        ignorePalmApp = in.readInt() != 0;
        showPreLogin = in.readInt() != 0;
        intentActivity = in.readString();
        tudcSpName = in.readString();
        pkgName = in.readString();
        appSign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(scopes);
        dest.writeString(appProcess);
        dest.writeInt(serverMode);
        dest.writeInt(bindTransID ? 1 : 0);
        dest.writeInt(ignorePalmApp ? 1 : 0);
        dest.writeInt(showPreLogin ? 1 : 0);
        dest.writeString(intentActivity);
        dest.writeString(tudcSpName);
        dest.writeString(pkgName);
        dest.writeString(appSign);
    }

    /**
     * 0: the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable readers locate this static field by name to rebuild instances and arrays.
     */
    public static final Creator<PalmAuthParam> CREATOR = new Creator<PalmAuthParam>() {
        @Override
        public PalmAuthParam createFromParcel(Parcel in) {
            return new PalmAuthParam(in);
        }

        @Override
        public PalmAuthParam[] newArray(int size) {
            return new PalmAuthParam[size];
        }
    };

    public PalmAuthParam copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinding to 0 makes the constructor read from the first written value; recycle in
            // finally returns the Parcel even if reading throws.
            parcel.setDataPosition(0);
            return new PalmAuthParam(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Takes the package name and the hex SHA-256 of the app's first signing certificate; a
     * signature that cannot be read leaves appSign null.
     */
    public void setupApp(Context context) {
        pkgName = context.getPackageName();
        try {
            // Only the first signature is hashed. An empty array or a missing package throws and
            // is swallowed by the catch, leaving appSign as it was.
            Signature[] signatures = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte gives two lowercase hex digits, with a negative byte such as -1
                // shown as ff, so the 32-byte digest becomes 64 characters.
                sb.append(String.format("%02x", b));
            }
            appSign = sb.toString();
        } catch (Exception ignored) {
            // unsigned under test hosts
        }
    }

    /**
     * The OAuth form of an authorization request for this app id.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // client_id is put even when appid is null, while scope is left out for a null or empty
        // string. Appid "demo-app" with scopes "profile" gives {client_id=demo-app,
        // scope=profile}.
        map.put("client_id", appid);
        if (!TextUtils.isEmpty(scopes)) {
            map.put("scope", scopes);
        }
        return map;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public String getAppProcess() {
        return appProcess;
    }

    public void setAppProcess(String appProcess) {
        this.appProcess = appProcess;
    }

    public int getServerMode() {
        return serverMode;
    }

    public void setServerMode(int serverMode) {
        this.serverMode = serverMode;
    }

    public boolean isBindTransID() {
        return bindTransID;
    }

    public void setBindTransID(boolean bindTransID) {
        this.bindTransID = bindTransID;
    }

    public boolean ignorePalmApp() {
        return ignorePalmApp;
    }

    public void setIgnorePalmApp(boolean ignorePalmApp) {
        this.ignorePalmApp = ignorePalmApp;
    }

    public void setShowPreLogin(boolean showPreLogin) {
        this.showPreLogin = showPreLogin;
    }

    public String getIntentActivity() {
        return intentActivity;
    }

    public void setIntentActivity(String intentActivity) {
        this.intentActivity = intentActivity;
    }

    public boolean hasTudc() {
        return !TextUtils.isEmpty(tudcSpName);
    }

    public String getTudcSpName() {
        return tudcSpName;
    }

    public void setTudcSpName(String tudcSpName) {
        this.tudcSpName = tudcSpName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppSign() {
        return appSign;
    }
}
