/*
 * What mLoginSuccess reports after reading a login reply; it calls only onSuccess or onFail.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * Result of reading the account server's login reply.
 */
public interface MLoginCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);

    void onSwitch();
}
