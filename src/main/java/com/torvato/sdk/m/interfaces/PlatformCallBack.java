/*
 * The game's listener for every channel outcome, grouped by job into success and fail, plus cancel
 * for login and switch; the tests implement it with a Proxy that records each call.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * The game's callback: each channel reports its results here.
 */
public interface PlatformCallBack {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onLoginCancel();

    void onSwitchSuccess(Bundle bundle);

    void onSwitchFail(String msg);

    void onSwitchCancel();

    void onPaySuccess(String orderId);

    void onPayFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}
