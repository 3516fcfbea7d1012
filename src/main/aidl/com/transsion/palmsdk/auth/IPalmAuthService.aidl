package com.transsion.palmsdk.auth;

import android.os.Bundle;
import com.transsion.palmsdk.auth.IPalmAuthResponse;

/**
 * The palm app's auth service. Each call answers once through the response.
 */
interface IPalmAuthService {
    void authorize(in Bundle param, IPalmAuthResponse response);

    void getPalmStatus(in Bundle param, IPalmAuthResponse response);

    void refreshToken(String refreshToken, in Bundle param, IPalmAuthResponse response);
}
