/*
 * Holds the default, empty behaviour for every game call and Activity lifecycle event, plus the
 * helpers a channel uses to report results. PlatformManager.init fills platformCallBack and
 * platformConfig and only then calls mInit, so an override can use both from its first call. A
 * login runs from the channel's own sign-in to the account server's reply. mLoginSuccess turns
 * that reply into a Bundle, and the handleLoginAndSwitch methods pass the result to the game's
 * login or switch callbacks, chosen by one flag.
 */
package com.torvato.sdk.m.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the channels. The m... hooks are what the game calls; a channel overrides them.
 * PlatformManager creates the channel and hands it the game's callback and the settings.
 */
public class PlatformCore {

    private static final String TAG = "TorvatoSdk";

    /**
     * Package-private so PlatformManager can set them. Both are null until PlatformManager.init
     * runs, and the handle methods below call platformCallBack without a null check.
     */
    PlatformCallBack platformCallBack;
    PlatformConfig platformConfig;

    /**
     * Every hook here is empty. A channel that doesn't override one does nothing for that call and
     * sends no callback.
     */
    public void mInit(Context context) {
    }

    public void mUserLogin(Context context) {
    }

    public void mUserLogout(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> hashMap) {
    }

    public void mExitGame(Context context) {
    }

    public void mRoleCreate(HashMap<String, String> sdkRole) {
    }

    public void mRoleEnterGame(HashMap<String, String> sdkRole) {
    }

    public void mRoleUpgrade(HashMap<String, String> sdkRole) {
    }

    public void mOnRestart() {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration config) {
    }

    /**
     * Logs at debug level whatever the debug setting says.
     */
    public void sendLog(String msg) {
        Log.d(TAG, msg);
    }

    public PlatformCallBack getPlatformCallBack() {
        return platformCallBack;
    }

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    /**
     * The context must really be an Activity, or the cast throws ClassCastException.
     */
    public void runOnUiThread(Context context, Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    /**
     * The channel's own login succeeded; the account server login follows.
     */
    public void postEventPlatformLoginSuccess() {
        // In this class it only logs and starts no request.
        sendLog("platform login success");
    }

    /**
     * Reads the account server's reply: code 0 gives a bundle with token and uid, any other code
     * or an unreadable reply gives the failure message.
     */
    public void mLoginSuccess(String reply, MLoginCallback callback) {
        try {
            // Example: {"code":0,"token":"t","uid":"u"} gives a Bundle with token=t and uid=u. A
            // missing uid becomes "", but a missing code or token throws JSONException and so ends
            // in onFail with the parse message.
            JSONObject json = new JSONObject(reply);
            if (json.getInt("code") != 0) {
                // optString gives "" when the reply carries no msg.
                callback.onFail(json.optString("msg"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("token", json.getString("token"));
            bundle.putString("uid", json.optString("uid"));
            callback.onSuccess(bundle);
        } catch (JSONException e) {
            callback.onFail("login reply unreadable: " + e.getMessage());
        }
    }

    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            platformCallBack.onSwitchSuccess(bundle);
        } else {
            platformCallBack.onLoginSuccess(bundle);
        }
    }

    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            platformCallBack.onSwitchFail(msg);
        } else {
            platformCallBack.onLoginFail(msg);
        }
    }

    public void handleLoginAndSwitchCallbackCancel(boolean isSwitch) {
        if (isSwitch) {
            platformCallBack.onSwitchCancel();
        } else {
            platformCallBack.onLoginCancel();
        }
    }
}
