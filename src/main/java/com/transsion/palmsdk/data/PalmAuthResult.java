/*
 * Both constructors end in readUser, so user fields always come from JSON. Any field whose key is
 * missing, or whose JSON cannot be parsed, stays null.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A sign-in result: the tokens from "token_info" (JSON, or a bare access token) and the user from
 * "user_info" (JSON with nickName, userName, avatarUrl, openId). A silent authorization of another
 * app id carries auth_code instead of tokens.
 */
public class PalmAuthResult {
    private String accessToken;
    private String refreshToken;
    private String authCode;
    private String openid;
    private String nickName;
    private String userName;
    private String avatarUrl;

    public PalmAuthResult(Bundle result) {
        String tokenInfo = result.getString("token_info");
        try {
            // A token_info that is not JSON, such as "abc", becomes the access token, and the
            // other token fields stay null.
            JSONObject token = new JSONObject(tokenInfo);
            // optString with a null fallback turns a missing key into null rather than an empty
            // string.
            accessToken = token.optString("access_token", null);
            refreshToken = token.optString("refresh_token", null);
            authCode = token.optString("auth_code", null);
            openid = token.optString("open_id", null);
        } catch (Exception e) {
            accessToken = tokenInfo;
        }
        readUser(result.getString("user_info"));
    }

    public PalmAuthResult(String accessToken, String accountInfo) {
        this.accessToken = accessToken;
        readUser(accountInfo);
    }

    private void readUser(String userInfo) {
        try {
            // Any exception, from a null string or bad JSON, is caught and leaves the user fields
            // null.
            JSONObject user = new JSONObject(userInfo);
            nickName = user.optString("nickName", null);
            userName = user.optString("userName", null);
            avatarUrl = user.optString("avatarUrl", null);
            // An open_id from the tokens wins: token "A" and user "B" give "A". The user's openId
            // fills in only when the tokens had none.
            if (openid == null) {
                openid = user.optString("openId", null);
            }
        } catch (Exception ignored) {
            // no user info
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
