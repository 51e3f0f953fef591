/*
 * Either the response body or a status code and message; MReqPublic passes -1 for I/O errors.
 */
package com.torvato.sdk.framework.http;

/**
 * Result of an HTTP request, delivered on the main thread.
 */
public interface HttpCallBack {

    void onSuccess(String body);

    void onFail(int code, String msg);
}
