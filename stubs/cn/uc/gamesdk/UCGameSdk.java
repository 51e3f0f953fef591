/*
 * Stand-in for the UC game SDK, a sign-in and billing service that no registry here serves. It
 * checks its calls as the channel needs and answers through registered receivers' @Subscribe
 * methods: 1/2 init, 4 login (a fresh sid), 8 pay screen left unpaid, 13/14 logout, 15 exit.
 * Events it never sends itself (5, 7, 16) can be delivered with dispatch.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static UCGameSdk sdk;

    private final Set<SDKEventReceiver> receivers = new CopyOnWriteArraySet<>();
    private boolean initialized;
    private String sid;

    public static synchronized UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Calls each registered receiver's @Subscribe(event = N) methods with the event's argument.
     */
    public void dispatch(int event, Object arg) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterCount() == 0) {
                        method.invoke(receiver);
                    } else {
                        method.invoke(receiver, arg);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object gameParams = params.get("gameParams");
        Log.i(TAG, "initSdk " + params);
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            initialized = true;
            dispatch(1, null);
        } else {
            dispatch(2, "gameParams hold no valid gameId");
        }
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Makes a random sid and answers login at once, unlike the real SDK, which first shows its
        // own sign-in screen before it answers.
        sid = UUID.randomUUID().toString();
        dispatch(4, sid);
    }

    public void logout(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (sid == null) {
            dispatch(14, null);
        } else {
            sid = null;
            dispatch(13, null);
        }
    }

    /**
     * Checks the order and answers unpaid: the user leaves the pay screen with no order (8).
     */
    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "amount", "cpOrderId", "accountId", "signType", "sign");
        // Always answers unpaid once the checks pass, unlike the real SDK, whose pay screen can
        // also end in a paid order.
        dispatch(8, null);
    }

    public void exit(Activity activity, SDKParams params) {
        dispatch(15, null);
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        require(params, "roleId", "roleName", "zoneId", "zoneName");
        if (!(params.get("roleLevel") instanceof Long) || !(params.get("roleCTime") instanceof Long)) {
            throw new IllegalArgumentException("roleLevel and roleCTime must be numbers");
        }
        Log.i(TAG, "submitRoleData " + params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException(key + " is missing");
            }
        }
    }
}
