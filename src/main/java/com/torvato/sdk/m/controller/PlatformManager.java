/*
 * Starts the SDK: it picks the channel class by name from the settings, builds it by reflection,
 * wires it up and initialises it.
 */
package com.torvato.sdk.m.controller;

import android.app.Activity;

import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The game's start: creates the channel that the settings name and initialises it.
 */
public class PlatformManager {

    /**
     * Creates the channel named by "channel" in platform.properties, gives it the game's callback
     * and runs mInit. The game then calls the channel's m... methods itself.
     */
    public static PlatformCore init(Activity activity, PlatformCallBack callBack) {
        PlatformConfig config = new PlatformConfig();
        PlatformCore core;
        try {
            // The class needs a no-arg constructor. A missing class or a failing constructor
            // becomes IllegalStateException, while a class that isn't a PlatformCore fails the
            // cast with an unwrapped ClassCastException.
            core = (PlatformCore) Class.forName(config.getPropValue("channel"))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("channel class unusable", e);
        }
        // Both fields are set before mInit so that init can read settings and report through the
        // callback.
        core.platformConfig = config;
        core.platformCallBack = callBack;
        core.mInit(activity);
        return core;
    }

    /**
     * Example: {role_id=1} gives {"role_id":"1"}; values stay strings.
     */
    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}
