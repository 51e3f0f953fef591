/*
 * Drives the UC channel the way a game would, under Robolectric. It starts the in-process account
 * server and builds a callback Proxy that prints and counts every call. It then runs init, login,
 * role entry, pay, switch, logout, exit and the lifecycle hooks. Login and switch answer
 * asynchronously, so awaitCallback pumps the main looper after each.
 */
package com.torvato.channel.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.controller.PlatformManager;
import com.torvato.sdk.m.interfaces.PlatformCallBack;
import com.torvato.server.AccountServer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, run with `mvn -B test -Dtest=UcExample`: gets the UC channel and calls each of
 * its jobs, printing every callback. Not a test; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UcExample {

    /**
     * A count of callbacks; awaitCallback compares it with its earlier value to see that a reply
     * has arrived.
     */
    private int calls;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including sendLog lines, to the console.
        ShadowLog.stream = System.out;
        // The server must be listening on loginUrl before the login, because awaitCallback waits
        // for its reply.
        AccountServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Returns null for every method, which fits because all PlatformCallBack methods are void.
        PlatformCallBack callBack = (PlatformCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlatformCallBack.class}, (proxy, method, args) -> {
                    calls++;
                    System.out.println("callback " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        PlatformCore channel = PlatformManager.init(activity, callBack);
        channel.mOnStart();
        channel.mOnResume();

        // The server's reply arrives on a worker thread and is posted to the main looper, so the
        // next step has to wait.
        channel.mUserLogin(activity);
        awaitCallback();

        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "1001");
        role.put("role_name", "Ayla");
        role.put("role_level", "12");
        role.put("server_id", "7");
        role.put("server_name", "S7");
        role.put("role_createtime", "1765843200");
        channel.mRoleEnterGame(role);

        HashMap<String, String> order = new HashMap<>();
        order.put("order_cch_data", "{\"cpOrderId\":\"A100\",\"amount\":\"6.00\",\"accountId\":\"1001\","
                + "\"signType\":\"MD5\",\"sign\":\"0f3c\"}");
        channel.mUserPay(activity, order);

        channel.mUserSwitch(activity);
        awaitCallback();
        channel.mUserLogout(activity);
        channel.mExitGame(activity);
        channel.mOnPause();
        channel.mOnStop();
        channel.mOnDestroy();
    }

    /** Runs the main looper until the account server's reply has reached the callback. */
    private void awaitCallback() throws InterruptedException {
        int before = calls;
        // Stops once calls changes, or after ten seconds without failing. The sleep gives the
        // worker thread time, and idle() runs whatever it posted to the main looper.
        for (long end = System.currentTimeMillis() + 10000; calls == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
