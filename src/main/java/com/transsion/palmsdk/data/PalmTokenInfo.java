package com.transsion.palmsdk.data;

import org.json.JSONObject;

/**
 * A token answer: the token endpoint's JSON, or a bare access token, which becomes access_token.
 */
public class PalmTokenInfo {
    public String access_token;
    public String refresh_token;

    public PalmTokenInfo(String tokenInfo) {
        try {
            JSONObject obj = new JSONObject(tokenInfo);
            access_token = obj.optString("access_token");
            refresh_token = obj.optString("refresh_token");
        } catch (Exception e) {
            access_token = tokenInfo;
        }
    }
}
