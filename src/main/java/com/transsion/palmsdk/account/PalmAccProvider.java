/*
 * Exposes XNManager's session through a ContentProvider whose authority is the package name plus
 * ".palm.provider", so package com.example.app gives "com.example.app.palm.provider". Each query
 * reads XNManager afresh, and nothing is cached here. delete and update change nothing and return
 * 0.
 */
package com.transsion.palmsdk.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Serves the main process's session to the app's other processes: query /token, /profile and
 * /status (1 when logged in, else 0), each as column 0 of one row, and insert /token (account,
 * aToken, rToken) to store a sign-in.
 */
public class PalmAccProvider extends ContentProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".palm.provider";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        XNManager manager = XNManager.getInstance();
        Object value;
        // String.valueOf turns a null path into "null", which falls to default and returns a null
        // cursor instead of throwing.
        switch (String.valueOf(uri.getPath())) {
            case "/token":
                value = manager.getToken(getContext());
                break;
            case "/profile":
                value = manager.getAccountInfo(getContext());
                break;
            case "/status":
                // Boxed to Integer, so the single cell holds 1 or 0.
                value = manager.isLogged(getContext()) ? 1 : 0;
                break;
            default:
                return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"/token".equals(uri.getPath()) || values == null) {
            return null;
        }
        String account = values.getAsString("account");
        // The account JSON is optional, but the tokens are always written, even when one is absent
        // and so null.
        if (account != null) {
            XNManager.getInstance().setAccountInfo(getContext(), account);
        }
        XNManager.getInstance().setToken(getContext(), values.getAsString("aToken"), values.getAsString("rToken"));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
