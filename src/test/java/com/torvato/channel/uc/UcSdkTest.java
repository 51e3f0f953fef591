/*
 * Checks the UC channel, UcSdk, against UCGameSdk and the account server under Robolectric. Before
 * each test the UC singleton is cleared and a channel is started with a Proxy that records each
 * callback as its name plus Arrays.toString of its arguments. So calls.get(0) is always the init
 * result, and each test counts its own calls from index 1. Events that UCGameSdk never sends
 * itself are injected with dispatch.
 */
package com.torvato.channel.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;

import cn.gundam.sdk.shell.open.OrderInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.torvato.sdk.m.controller.PlatformManager;
import com.torvato.sdk.m.interfaces.PlatformCallBack;
import com.torvato.server.AccountServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UcSdkTest {

    /**
     * Order JSON with no sign and no closing brace. Each test appends its own ending:
     * ",\"sign\":\"ab\"}" for a complete order, or "}" for one without a sign.
     */
    private static final String ORDER = "{\"cpOrderId\":\"A1\",\"amount\":\"6.00\",\"accountId\":\"9\",\"signType\":\"MD5\"";

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private UcSdk sdk;

    @Before
    public void setUp() throws Exception {
        // Cleared before the channel starts, so the initialised state and receivers of an earlier
        // test cannot leak in.
        freshUc();
        AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = start(activity);
    }

    /** A new UC SDK, as in a new process: not initialised, no receivers. */
    private static void freshUc() throws Exception {
        // Nulling the private static field makes defaultSdk build a new, uninitialised instance
        // with no receivers.
        Field field = UCGameSdk.class.getDeclaredField("sdk");
        field.setAccessible(true);
        field.set(null, null);
    }

    private UcSdk start(Activity game) {
        return (UcSdk) PlatformManager.init(game, (PlatformCallBack) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PlatformCallBack.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    /** Runs the main looper until the callback has had {@code count} calls, for ten seconds at most. */
    private void await(int count) throws InterruptedException {
        // count includes onInitSuccess, so await(2) waits for one reply after init. A timeout
        // simply returns, and the assertion that follows then fails.
        for (long end = System.currentTimeMillis() + 10000; calls.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Takes key/value pairs: map("a", "1", "b", "2") gives {a=1, b=2}.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void initSendsSettingsToUcAndReportsSuccess() {
        // Init must report once, and the log must show the gameId and orientation passed to UC.
        assertEquals(Arrays.asList("onInitSuccess"), calls);
        assertTrue(logged("gameId=123456") && logged("orientation=LANDSCAPE"));
    }

    @Test
    public void initFailsOnBadGameIdRelaunchesInDebugAndFinishesARepeatLaunch() throws Exception {
        // A gameId that isn't a number must fail init. It is index 1 because index 0 is the
        // successful init from setUp.
        sdk.getPlatformConfig().setProperty("gameId", "abc");
        sdk.mInit(activity);
        assertEquals("onInitFail[UC调用初始化接口，报错]", calls.get(1));

        // A MAIN/LAUNCHER activity is registered so the debug relaunch has a launcher component to
        // name, with exactly the flags NEW_TASK | SINGLE_TOP.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        sdk.getPlatformConfig().setProperty("gameId", "123456");
        sdk.getPlatformConfig().setProperty("debug", "1");
        sdk.mInit(activity);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, relaunch.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, relaunch.getFlags());

        calls.clear();
        // An Activity brought to the front counts as a repeat start: the channel sets
        // mRepeatCreate, finishes the Activity and reports nothing, not even init.
        Activity front = Robolectric.buildActivity(Activity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        assertTrue(start(front).mRepeatCreate);
        assertTrue(front.isFinishing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void loginPassesOnlyTheServerToken() throws Exception {
        sdk.mUserLogin(activity);
        await(2);
        // The regex allows only a token key of 36 hex digits and dashes, the form of the account
        // server's UUID, so the Bundle must hold no uid.
        assertTrue(calls.get(1), calls.get(1).matches("onLoginSuccess\\[Bundle\\[\\{token=[-0-9a-f]{36}}]]"));
    }

    @Test
    public void switchIsReportedAsASwitch() throws Exception {
        sdk.mUserSwitch(activity);
        await(2);
        // The same server round trip must come out as onSwitchSuccess.
        assertTrue(calls.get(1), calls.get(1).startsWith("onSwitchSuccess[Bundle[{token="));
    }

    @Test
    public void loginFailsOnServerErrorAndCancelsOnUcFailureUnlessJustLoggedIn() throws Exception {
        // Event 5 before any login becomes onLoginCancel.
        UCGameSdk.defaultSdk().dispatch(5, "failed");
        assertEquals("onLoginCancel", calls.get(1));

        // An empty sid makes the server answer code 1 with "sid is empty", which arrives as
        // onLoginFail at index 2. Event 5 right after that result is swallowed, so the size stays
        // 3, but the next event 5 is a cancel again.
        UCGameSdk.defaultSdk().dispatch(4, "");
        await(3);
        assertEquals("onLoginFail[sid is empty]", calls.get(2));
        UCGameSdk.defaultSdk().dispatch(5, "failed");
        assertEquals(3, calls.size());
        UCGameSdk.defaultSdk().dispatch(5, "failed");
        assertEquals("onLoginCancel", calls.get(3));
    }

    @Test
    public void logoutSucceedsAfterLoginAndFailsBefore() throws Exception {
        // Without a sid, UCGameSdk.logout sends event 14, which becomes onLogoutFail. After a
        // login it sends 13, and success lands at index 3, after init, the failure and the login.
        sdk.mUserLogout(activity);
        assertEquals("onLogoutFail[logout failed]", calls.get(1));
        sdk.mUserLogin(activity);
        await(3);
        sdk.mUserLogout(activity);
        assertEquals("onLogoutSuccess", calls.get(3));
    }

    @Test
    public void unpaidOrderIsReportedAsPayCancelAndACreatedOrderAsPaySuccess() {
        // UCGameSdk.pay answers with event 8, an unpaid exit, which becomes pay_cancel. After
        // event 7 brings order U1, the following 8 must give only onPaySuccess[U1] and no second
        // cancel.
        sdk.mUserPay(activity, map("order_cch_data", ORDER + ",\"sign\":\"ab\"}"));
        assertEquals("onPayFail[pay_cancel]", calls.get(1));
        UCGameSdk.defaultSdk().dispatch(7, new OrderInfo("U1", 6f, 1, "alipay"));
        UCGameSdk.defaultSdk().dispatch(8, null);
        assertEquals(Arrays.asList("onInitSuccess", "onPayFail[pay_cancel]", "onPaySuccess[U1]"), calls);
    }

    @Test
    public void payFailsOnBadOrderDataAndBeforeInit() throws Exception {
        // In order: empty order data, an order with no sign, an empty sign that UCGameSdk.require
        // rejects, event 7 without an OrderInfo, and a pay to an uninitialised UC. Each must give
        // its own onPayFail message.
        sdk.mUserPay(activity, map("order_cch_data", ""));
        sdk.mUserPay(activity, map("order_cch_data", ORDER + "}"));
        sdk.mUserPay(activity, map("order_cch_data", ORDER + ",\"sign\":\"\"}"));
        UCGameSdk.defaultSdk().dispatch(7, null);
        freshUc();
        sdk.mUserPay(activity, map("order_cch_data", ORDER + ",\"sign\":\"ab\"}"));
        assertEquals(Arrays.asList("onInitSuccess", "onPayFail[渠道支付参数获取为空.]",
                "onPayFail[渠道支付参数解析失败]", "onPayFail[UC调用pay方法时，传入参数错误异常处理]",
                "onPayFail[UC 支付数据为空]", "onPayFail[UC调用pay方法时，未初始化或正在初始化时，异常处理]"), calls);
    }

    @Test
    public void exitFinishesTheGameAndCancelIsReported() {
        // Exit must finish the game's Activity and report success at once, and event 16 must reach
        // the game as onExitGameFail.
        sdk.mExitGame(activity);
        assertTrue(activity.isFinishing());
        assertEquals("onExitGameSuccess", calls.get(1));
        UCGameSdk.defaultSdk().dispatch(16, null);
        assertEquals("onExitGameFail", calls.get(2));
    }

    @Test
    public void roleDataIsSubmittedWithNumbersAndABadLevelOnlyLogged() {
        // role_level and role_createtime must reach submitRoleData as numbers, since it accepts
        // only Long. A map without role_createtime sends -1.
        sdk.mRoleCreate(map("role_id", "1", "role_name", "A", "role_level", "12", "server_id", "7",
                "server_name", "S7", "role_createtime", "1765843200"));
        assertTrue(logged("submitRoleData") && logged("roleLevel=12") && logged("roleCTime=1765843200"));
        sdk.mRoleEnterGame(map("role_id", "1", "role_name", "A", "role_level", "12", "server_id", "7",
                "server_name", "S7"));
        assertTrue(logged("roleCTime=-1"));
        ShadowLog.clear();
        // A level that isn't a number must only be logged as a failure, with no submit and no
        // exception out of the call.
        sdk.mRoleUpgrade(map("role_level", "x"));
        assertTrue(logged("UC提交角色失败"));
        assertFalse(logged("submitRoleData"));
    }

    @Test
    public void lifecycleIsLoggedAndDestroyStopsEvents() {
        sdk.mOnRestart();
        sdk.mOnStart();
        sdk.mOnResume();
        sdk.mOnPause();
        sdk.mOnStop();
        sdk.mOnActivityResult(1, Activity.RESULT_OK, null);
        sdk.mOnNewIntent(new Intent());
        sdk.mOnConfigurationChanged(new Configuration());
        sdk.mOnDestroy();
        // Each of the nine hooks must log one line starting with UC_SDK:mOn. After mOnDestroy,
        // event 16 must no longer reach the callback, which leaves only onInitSuccess.
        assertEquals(9, ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("UC_SDK:mOn")).count());
        UCGameSdk.defaultSdk().dispatch(16, null);
        assertEquals(1, calls.size());
    }
}
