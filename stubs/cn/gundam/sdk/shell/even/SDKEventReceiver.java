/* Stand-in for the UC game SDK's event receiver (see UCGameSdk). */
package cn.gundam.sdk.shell.even;

/**
 * Base of the receivers that UCGameSdk delivers events to through their @Subscribe methods.
 */
public abstract class SDKEventReceiver {
}
