package com.transsion.palmsdk.auth;

import android.os.Bundle;

/**
 * The answer to an IPalmAuthService call: a result Bundle, or a cancel.
 */
interface IPalmAuthResponse {
    void onCancel();

    void setResult(in Bundle result);
}
