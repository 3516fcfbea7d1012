/*
 * Callback for a typed success result or an error code and message.
 */
package com.transsion.palmsdk.http;

public interface PalmHttpCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);

}
