/*
 * Adapts the UC game SDK to the PlatformCore lifecycle. Each m* override calls the base
 * implementation and logs a prefixed line. Account, payment, exit and role calls are handed to a
 * private detail* method that calls UCGameSdk.defaultSdk() with the stored context cast to
 * Activity. Results come back asynchronously through the receiver, whose subscribed handlers turn
 * SDK events into getPlatformCallBack() calls. mInit must run first, because it stores the context
 * and registers the receiver before initSdk. The flags isPlatformSwitch, isUCLoginSuccess and
 * isUCPaySuccess are shared between the request methods and the handlers, to route results and to
 * absorb follow-up events.
 */
package com.torvato.channel.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.controller.PlatformManager;
import com.torvato.sdk.m.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UcSdk extends PlatformCore {

    /**
     * Prefix for the log lines written by the overrides and by several event handlers.
     */
    private static final String PlatformName = "UC_SDK:";
    /**
     * Set only in mInit. Every later SDK call casts it to Activity, so mInit has to receive an
     * Activity before any other method runs.
     */
    private Context mContext;
    /**
     * 判断是否是切换账号 true:切换 |false:登录
     */
    private boolean isPlatformSwitch = false;
    /**
     * UC内部判断是否可以进入游戏成功
     */
    private boolean isUCLoginSuccess = false;

    private String pUid;
    private String pToken;

    /**
     * UC内部判断是否支付成功
     */
    private boolean isUCPaySuccess = false;

    /**
     * 判断游戏的onCreate状态
     */
    public boolean mRepeatCreate = false;

    /**
     * Stores the context before detailInit reads its launch intent and passes it to initSdk. Init
     * success or failure is reported later by the receiver, not when this method returns.
     */
    @Override
    public void mInit(Context context) {
        super.mInit(context);
        this.mContext = context;
        sendLog(PlatformName + "mInit");
        detailInit();
    }


    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(PlatformName + "mUserLogin");
        // Cleared so that the login handlers pass false to the handleLoginAndSwitch* helpers and
        // the result is reported as a plain login.
        isPlatformSwitch = false;
        detailUserLogin();
    }

    @Override
    public void mUserLogout(Context context) {
        super.mUserLogout(context);
        sendLog(PlatformName + "mUserLogout");
        detailUserLogout();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(PlatformName + "mUserSwitch");
        // Set before reusing the login flow, so that onLoginSucc and the failure handlers pass
        // true and the outcome is reported as an account switch.
        isPlatformSwitch = true;
        detailUserSwitch();
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> hashMap) {
        super.mUserPay(context, hashMap);
        sendLog(PlatformName + "mUserPay");
        // The result arrives later through onCreateOrderSucc or onPayUserExit. It arrives
        // immediately as onPayFail when the parameters are missing or malformed or when the SDK
        // call throws.
        detailUserPay(hashMap);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(PlatformName + "mExitGame");
        // Success or cancel is reported by onExit or onExitCanceled in the receiver.
        detailExitGame();
    }

    @Override
    public void mRoleCreate(HashMap<String, String> sdkRole) {
        super.mRoleCreate(sdkRole);
        sendLog(PlatformName + "mRoleCreate");
        detailRoleCreate(sdkRole);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> sdkRole) {
        super.mRoleEnterGame(sdkRole);
        sendLog(PlatformName + "mRoleEnterGame");
        detailRoleEnterGame(sdkRole);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> sdkRole) {
        super.mRoleUpgrade(sdkRole);
        sendLog(PlatformName + "mRoleUpgrade");
        detailRoleUpgrade(sdkRole);
    }

    /**
     * This hook and the ones down to mOnConfigurationChanged only call the base and log. Apart
     * from mOnDestroy, none of them forwards anything to the UC SDK.
     */
    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog(PlatformName + "mOnRestart");
    }

    @Override
    public void mOnStart() {
        super.mOnStart();
        sendLog(PlatformName + "mOnStart");
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog(PlatformName + "mOnResume");
    }

    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog(PlatformName + "mOnPause");
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog(PlatformName + "mOnStop");
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        sendLog(PlatformName + "mOnDestroy");
        // Undoes the registration made in detailInit just before initSdk.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        sendLog(PlatformName + "mOnActivityResult");
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog(PlatformName + "mOnNewIntent");
    }

    @Override
    public void mOnConfigurationChanged(Configuration config) {
        super.mOnConfigurationChanged(config);
        sendLog(PlatformName + "mOnConfigurationChanged");
    }

    /**
     * 事件监听回调
     */
    public SDKEventReceiver receiver = new SDKEventReceiver() {
        /**
         * 初始化回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Reports init success first. Only when the config debug value is 1 does it then start
            // the package's launch activity with the NEW_TASK and SINGLE_TOP flags.
            sendLog(PlatformName + "初始化成功");
            getPlatformCallBack().onInitSuccess();
            if (getPlatformConfig().getDebug() == 1) {
                sendLog(PlatformName + "debug,特殊情况重启游戏");
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(launchIntent);
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            // The SDK's failure text is passed through unchanged as the init failure reason.
            sendLog(PlatformName + "初始化失败:" + data);
            getPlatformCallBack().onInitFail(data);
        }

        /**
         * 登录回调
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The flag is set before the server round trip so that the next onLoginFailed event
            // only clears it. The sid is sent to MReqPublic.mLogin as a one-entry JSON map, for
            // example {"sid":"abc"}.
            postEventPlatformLoginSuccess();
            isUCLoginSuccess = true;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("sid", sid);
            //调用服务端登录接口。
            MReqPublic.mLogin(mContext, PlatformManager.mapToJson(hashMap), new HttpCallBack() {
                @Override
                public void onSuccess(final String result) {
                    // mLoginSuccess processes the server response. Only the token from its bundle
                    // is forwarded, and isPlatformSwitch decides whether it is reported as a login
                    // or as a switch.
                    mLoginSuccess(result, new MLoginCallback() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            sendLog("UC登录成功：" + bundle.toString());
                            Bundle b = new Bundle();
                            b.putString("token", bundle.getString("token"));
                            handleLoginAndSwitchCallbackBundle(isPlatformSwitch, b);
                        }

                        @Override
                        public void onFail(String msg) {
                            handleLoginAndSwitchCallbackFail(isPlatformSwitch, msg);
                        }

                        @Override
                        public void onSwitch() {

                        }
                    });

                }

                @Override
                public void onFail(int code, String msg) {
                    // A server-side failure goes through the same login/switch failure path as the
                    // SDK exceptions in detailUserLogin.
                    handleLoginAndSwitchCallbackFail(isPlatformSwitch, msg);
                }
            }, false);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String data) {
            // The first failure event after a login success only resets the flag. Any other
            // failure is reported as a cancel rather than a failure, and the data string is
            // ignored.
            if (isUCLoginSuccess) {
                isUCLoginSuccess = false;
            } else {
                handleLoginAndSwitchCallbackCancel(isPlatformSwitch);
            }
        }

        /**
         * 支付回调
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Setting isUCPaySuccess makes the following onPayUserExit skip its pay_cancel report.
            // The order id is the value passed to onPaySuccess, while the amount and pay way are
            // only logged.
            if (null != orderInfo) {
                isUCPaySuccess = true;
                String orderId = orderInfo.getOrderId();//订单号
                float orderAmount = orderInfo.getOrderAmount();//订单金额
                int payWay = orderInfo.getPayWay();
                String payWayName = orderInfo.getPayWayName();//支付类型名称
                sendLog("UC支付成功：" + orderId + "," + orderAmount + "," + payWay + "," + payWayName);
                getPlatformCallBack().onPaySuccess(orderId);
            } else {
                // The flag stays false here, so a later exit from the pay screen also reports
                // pay_cancel.
                getPlatformCallBack().onPayFail("UC 支付数据为空");
            }
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            sendLog(" 用户退出充值界面。");
            // When an order was created, the exit event only clears the flag; otherwise leaving
            // the pay screen is reported as pay_cancel. A created order was already reported as pay
            // success.
            if (isUCPaySuccess) {
                isUCPaySuccess = false;
            } else {
                getPlatformCallBack().onPayFail("pay_cancel");
            }
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // The logout handlers carry no data. Failure always reports the fixed reason "logout
            // failed".
            getPlatformCallBack().onLogoutSuccess();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            getPlatformCallBack().onLogoutFail("logout failed");
        }

        // Finishes the activity held in mContext before reporting exit success. onExitCanceled
        // reports failure with no reason, and neither handler uses the data string.
        @Subscribe(event = 15)
        private void onExit(String data) {
            ((Activity) mContext).finish();
            getPlatformCallBack().onExitGameSuccess();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            getPlatformCallBack().onExitGameFail();
        }
    };

    /**
     * 详细实现初始化
     */
    private void detailInit() {
        // 获取启动Intent附带的数据
        Intent intent = ((Activity) mContext).getIntent();
        // The launch intent's data string is passed to the SDK as pullup_info. It is null when the
        // activity was started without data.
        String pushInfo = intent.getDataString();

        // gameId is parsed inside the try below. A missing or non-numeric value throws
        // NumberFormatException, which is caught and reported as an init failure.
        final String gameId = getPlatformConfig().getPropValue("gameId");
        // Only a config value of 1 selects landscape; any other value gives portrait.
        final boolean isLand = getPlatformConfig().getGameLand() == 1;
        sendLog("gameId=" + gameId + " |isLand=" + isLand);

        // 当应用已经存在的时候，重新打开应用，不重新调用初始化的界面
        int launchFlags = intent.getFlags();
        // Bit test on the launch flags. When the task was brought to the front, mRepeatCreate is
        // set and the activity finished, and the method returns before the receiver is registered
        // or initSdk is called.
        if ((launchFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            sendLog("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            ((Activity) mContext).finish();
            return;
        }
        try {
            ParamInfo sdkFunc = new ParamInfo();
            sdkFunc.setGameId(Integer.parseInt(gameId));
            sdkFunc.setEnablePayHistory(true); // 是否使用浮游历史记录功能
            sdkFunc.setEnableUserChange(false); // 是否显示浮游切换账号功能

            sdkFunc.setOrientation(isLand ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

            SDKParams sdkParams = new SDKParams();
            sdkParams.put("debugMode", false);
            sdkParams.put("gameParams", sdkFunc);
            sdkParams.put("pullup_info", pushInfo);

            // Registered before initSdk so that the init handlers are subscribed before the SDK
            // can report a result.
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
            UCGameSdk.defaultSdk().initSdk((Activity) mContext, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            getPlatformCallBack().onInitFail("UC调用初始化接口，报错");
        }
    }

    /**
     * 详细实现登录接口
     */
    private void detailUserLogin() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. A synchronous SDK exception is reported on the
                // login/switch failure path, while a successful login arrives later at
                // onLoginSucc.
                try {
                    UCGameSdk.defaultSdk().login((Activity) mContext, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    handleLoginAndSwitchCallbackFail(isPlatformSwitch, "UC调用登录接口时，activity为空");
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                    handleLoginAndSwitchCallbackFail(isPlatformSwitch, "UC调用登录接口时，未初始化或正在初始化");
                }
            }
        });
    }

    /**
     * 注销接口
     */
    private void detailUserLogout() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any synchronous exception becomes onLogoutFail. Otherwise the outcome
                    // arrives at onLogoutSucc or onLogoutFailed.
                    UCGameSdk.defaultSdk().logout((Activity) mContext, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    getPlatformCallBack().onLogoutFail("UC调用注销接口，报错");
                }
            }
        });
    }


    /**
     * 切换账号接口
     */
    private void detailUserSwitch() {
        // An account switch reuses the login call unchanged. The only difference is
        // isPlatformSwitch, which mUserSwitch set to true.
        detailUserLogin();
    }

    /**
     * UC的充值接口
     */
    private void detailUserPay(HashMap<String, String> hashMap) {
        sendLog("UC支付：CP传递过来的参数" + hashMap.toString());
        // Every payment field comes from the JSON string under order_cch_data. For example,
        // {"cpOrderId":"A1","amount":6,"accountId":"u9","signType":"MD5","sign":"x"} yields five
        // strings, with amount becoming "6".
        String orderChDatas = hashMap.get("order_cch_data");
        String amount;//订单金额
        String accountId;
        String cpOrderId;
        String signType;
        String sign;

        // A null or empty order_cch_data skips the SDK entirely and reports the failure at the
        // else branch.
        if (!TextUtils.isEmpty(orderChDatas)) {
            // getString throws JSONException for any missing key, so a single absent field aborts
            // the payment before the SDK is called.
            try {
                JSONObject json = new JSONObject(orderChDatas);
                cpOrderId = json.getString("cpOrderId");
                amount = json.getString("amount");
                accountId = json.getString("accountId");
                signType = json.getString("signType");
                sign = json.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
                getPlatformCallBack().onPayFail("渠道支付参数解析失败");
                return;
            }

            // The five values are passed to the SDK under the same key names they had in the JSON.
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("amount", amount);
            sdkParams.put("cpOrderId", cpOrderId);
            sdkParams.put("accountId", accountId);
            sdkParams.put("signType", signType);
            sdkParams.put("sign", sign);

            sendLog("UC提交支付的参数:" + sdkParams.toString());

            // Each of the three caught exception types becomes an onPayFail with its own message.
            // The first is the only one whose stack trace is not printed.
            try {
                UCGameSdk.defaultSdk().pay((Activity) mContext, sdkParams);
            } catch (IllegalArgumentException e) {
                getPlatformCallBack().onPayFail("UC调用pay方法时，传入参数错误异常处理");
            } catch (AliNotInitException e) {
                e.printStackTrace();
                getPlatformCallBack().onPayFail("UC调用pay方法时，未初始化或正在初始化时，异常处理");
            } catch (AliLackActivityException e) {
                e.printStackTrace();
                getPlatformCallBack().onPayFail("UC调用pay方法时，activity为空，异常处理");
            }
        } else {
            getPlatformCallBack().onPayFail("渠道支付参数获取为空.");
        }
    }

    /**
     * 退出游戏
     */
    private void detailExitGame() {
        // Uses the runOnUiThread(Context, Runnable) helper rather than Activity.runOnUiThread
        // directly. Only a synchronous exception reports onExitGameFail here.
        runOnUiThread(mContext, new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit((Activity) mContext, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    getPlatformCallBack().onExitGameFail();
                }
            }
        });
    }

    /**
     * 详细实现角色创建
     */
    private void detailRoleCreate(HashMap<String, String> sdkRole) {
        // Role creation, entering the game and upgrades all send the same fields through
        // ucSdkSubmitExtendData, with no marker of which event occurred.
        ucSdkSubmitExtendData(sdkRole);
    }

    /**
     * 详细实现角色登录
     */
    private void detailRoleEnterGame(HashMap<String, String> sdkRole) {
        ucSdkSubmitExtendData(sdkRole);
    }

    /**
     * 详细实现角色升级
     */
    private void detailRoleUpgrade(HashMap<String, String> sdkRole) {
        ucSdkSubmitExtendData(sdkRole);
    }

    /**
     * uc提交角色信息
     */
    private void ucSdkSubmitExtendData(HashMap<String, String> sdkRole) {
        // The try covers parsing as well as the SDK call. A bad role level or creation time is
        // only logged and never reaches the platform callback.
        try {
            sendLog("UC提交角色：" + sdkRole.toString());
            String roleId = sdkRole.get("role_id");
            String roleLevel = sdkRole.get("role_level");
            String roleName = sdkRole.get("role_name");
            String serverId = sdkRole.get("server_id");
            String serverName = sdkRole.get("server_name");
            String roleCTime = sdkRole.get("role_createtime");

            // A missing creation time defaults to "-1" so that parseLong succeeds. For example,
            // role_level "12" with an empty role_createtime sends roleLevel 12 and roleCTime -1.
            if (TextUtils.isEmpty(roleCTime)) {
                roleCTime = "-1";
            }

            SDKParams sdkParams = new SDKParams();
            sdkParams.put("roleId", roleId);                   // 角色 ID。
            sdkParams.put("roleName", roleName);       // 角色名称。
            // A null or non-numeric role_level makes parseLong throw NumberFormatException, which
            // skips the submit.
            sdkParams.put("roleLevel", Long.parseLong(roleLevel));      // 角色等级。
            sdkParams.put("roleCTime", Long.parseLong(roleCTime)); // 角色创建时间。
            // server_id and server_name are sent to the SDK as its zoneId and zoneName.
            sdkParams.put("zoneId", serverId);        // 所在游戏区服 ID。
            sdkParams.put("zoneName", serverName);  // 所在游戏区服名称。

            sendLog("UC的提交角色的参数：" + sdkParams.toString());

            UCGameSdk.defaultSdk().submitRoleData((Activity) mContext, sdkParams);

        } catch (Exception e) {
            e.printStackTrace();
            sendLog("UC提交角色失败");
        }
    }
}
