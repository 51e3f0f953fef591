/*
 * Stand-in for the platform's account server: answers the login POST {"sid": ...} on loopback,
 * at the port and path of loginUrl in platform.properties. Started in the same process by the
 * example and the tests.
 */
package com.torvato.server;

import com.sun.net.httpserver.HttpServer;
import com.torvato.sdk.m.controller.PlatformConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {

    private static HttpServer server;

    /**
     * Starts the server once per process. A non-empty sid gets code 0 with a token and uid made
     * from it; an empty or missing one gets code 1 and a message.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URL url = new URL(new PlatformConfig().getPropValue("loginUrl"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String sid;
            try {
                sid = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next())
                        .optString("sid");
            } catch (JSONException | RuntimeException e) {
                sid = "";
            }
            String reply = sid.isEmpty() ? "{\"code\":1,\"msg\":\"sid is empty\"}"
                    : "{\"code\":0,\"token\":\"" + UUID.nameUUIDFromBytes(sid.getBytes(StandardCharsets.UTF_8))
                    + "\",\"uid\":" + JSONObject.quote("uc_" + sid) + "}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
