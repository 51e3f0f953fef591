/*
 * A settings map filled from the class-path resource in the constructor. Every new instance reads
 * the resource again, and the int getters fall back to 0 when a key is absent.
 */
package com.torvato.sdk.m.controller;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The channel settings, read from platform.properties on the class path.
 */
public class PlatformConfig extends Properties {

    public PlatformConfig() {
        try (InputStream in = PlatformConfig.class.getResourceAsStream("/platform.properties")) {
            load(in);
        } catch (IOException e) {
            throw new IllegalStateException("platform.properties unreadable", e);
        }
    }

    public String getPropValue(String key) {
        return getProperty(key);
    }

    public int getDebug() {
        // A key that is present but not a number throws NumberFormatException, here and in
        // getGameLand.
        return Integer.parseInt(getProperty("debug", "0"));
    }

    public int getGameLand() {
        return Integer.parseInt(getProperty("gameLand", "0"));
    }
}
